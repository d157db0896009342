/*
 * Holds the display settings of a chart and binds them to XML through JAXB field access, each
 * field being an attribute of the element with no child elements. Every field starts as null and
 * stays so until set, which leaves its attribute out on marshalling. Most getters then substitute
 * a default, so callers read an effective value while the XML records only what was chosen; the
 * four axis limits have no default and can return null. Setters take boxed types, so passing null
 * restores a getter's default. For example, an instance with only chartType set to LINE marshals
 * one attribute, yet getLineWidth returns 2 and getMaxValues returns 100.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ChartOptions" )
public class ChartOptions implements Serializable {

    /**
     * Fixed stamp for Java serialization compatibility.
     */
    private static final long serialVersionUID = 1L;
	
	@XmlAttribute
	protected ChartTypeEnum chartType;
	
	/**
	 * Stored independently of chartType; getCustomChartType never returns null.
	 */
	@XmlAttribute
	protected String customChartType;
	
	@XmlAttribute
	protected Boolean showMultiChart;	
	
	/**
	 * legendPosition and showLegend are read separately, so a position is still reported when the
	 * legend is hidden.
	 */
	@XmlAttribute
	protected ChartLegendPositionEnum legendPosition;

	@XmlAttribute
	protected Boolean showLegend;

	@XmlAttribute
	protected Boolean autoRange;

	/**
	 * Primary axis bounds; their getters return them as stored, null included, with no default.
	 */
	@XmlAttribute
	protected Double valueAxisLowerLimit;

	@XmlAttribute
	protected Double valueAxisUpperLimit;

	@XmlAttribute
	protected ChartDisplayUnits displayUnits;

	/**
	 * Secondary-axis counterparts of autoRange, the axis limits and displayUnits, with the same
	 * defaults.
	 */
	@XmlAttribute
	protected Boolean autoRangeSecondary;

	@XmlAttribute
	protected Double valueAxisLowerLimitSecondary;

	@XmlAttribute
	protected Double valueAxisUpperLimitSecondary;

	@XmlAttribute
	protected ChartDisplayUnits displayUnitsSecondary;

	/**
	 * Numeric sizes use BigInteger to match XML integer attributes; their getters build a fresh
	 * default object on each unset read.
	 */
	@XmlAttribute
	protected BigInteger lineWidth;

	@XmlAttribute
	protected LineShapeEnum lineShape;

	@XmlAttribute
	protected BigInteger maxValues;

	/**
	 * Colours are plain strings; nothing here checks their format.
	 */
	@XmlAttribute
	protected String backgroundColor;

	@XmlAttribute
	protected String labelColor;

	@XmlAttribute
	protected BigInteger labelSize;

	@XmlAttribute
	protected BackgroundFillEnum backgroundFill;

	@XmlAttribute
	protected BigInteger maxChartsPerRow;

	@XmlAttribute
	protected String backgroundColorEnd;

	@XmlAttribute
	protected FontStyleEnum labelStyle;

	@XmlAttribute
	protected String legendBackgroundColor;

	@XmlAttribute
	protected BigInteger legendSize;

	@XmlAttribute
	protected String legendColor;

	@XmlAttribute
	protected FontStyleEnum legendStyle;
	
	@XmlAttribute
	protected String labelFontFamily;
	
	@XmlAttribute
	protected String legendFontFamily;	
	
	@XmlAttribute
	protected String pluginType;
	
	/**
	 * Scatter settings for pattern, colour set and reversal, defaulting to GRADIENT, RYG and
	 * false.
	 */
	@XmlAttribute
	protected GradientEnum scatterPattern;	
	
	@XmlAttribute
	protected ColorSetEnum scatterColorSet;
	
	@XmlAttribute
	protected Boolean scatterReverseColors;
	
	/**
	 * Unset reads as VERTICAL_BAR; an explicit value, CUSTOM included, is returned as stored.
	 */
	public ChartTypeEnum getChartType() {
		if(chartType==null) {
			return ChartTypeEnum.VERTICAL_BAR;
		} else {
			return chartType;
		}
	}

	public void setChartType(ChartTypeEnum value) {
		this.chartType = value;
	}
	
	/**
	 * Unset reads as an empty string, so callers can test length rather than null.
	 */
	public String getCustomChartType() {
		if(customChartType==null) {
			return "";
		} else {
		    return customChartType;
		}
	}

	public void setCustomChartType(String value) {
		this.customChartType = value;
	}
	
	/**
	 * Unset reads as false.
	 */
	public boolean isShowMultiChart() {
		if(showMultiChart==null) {
			return new Boolean(false);
		} else {		
			return showMultiChart;
		}
	}

	/**
	 * Accepts null, which restores the false default.
	 */
	public void setShowMultiChart(Boolean value) {
		this.showMultiChart = value;
	}

	/**
	 * Unset reads as RIGHT.
	 */
	public ChartLegendPositionEnum getLegendPosition() {
		if(legendPosition==null) {
			return ChartLegendPositionEnum.RIGHT;
		} else {
		    return legendPosition;
		}
	}

	public void setLegendPosition(ChartLegendPositionEnum value) {
		this.legendPosition = value;
	}

	/**
     * The value is {@code true} by default
     */
	public boolean isShowLegend() {
		if(showLegend==null) {
			return new Boolean(true);
		} else {		
			return showLegend;
		}
	}

	/**
	 * Passing null returns the flag to its default of true.
	 */
	public void setShowLegend(Boolean value) {
		this.showLegend = value;
	}

    /**
     * The value is {@code true} by default
     */
	public boolean isAutoRange() {
		if(autoRange==null) {
			return new Boolean(true);
		} else {		
			return autoRange;
		}
	}

	public void setAutoRange(Boolean value) {
		this.autoRange = value;
	}

	public Double getValueAxisLowerLimit() {
		return valueAxisLowerLimit;
	}

	public void setValueAxisLowerLimit(Double value) {
		this.valueAxisLowerLimit = value;
	}

	public Double getValueAxisUpperLimit() {
		return valueAxisUpperLimit;
	}

	public void setValueAxisUpperLimit(Double value) {
		this.valueAxisUpperLimit = value;
	}

	/**
	 * Unset reads as UNITS_0; getDisplayUnitsSecondary uses the same default.
	 */
	public ChartDisplayUnits getDisplayUnits() {
		if(displayUnits==null) {
			return ChartDisplayUnits.UNITS_0;
		} else {
		    return displayUnits;
		}
	}

	public void setDisplayUnits(ChartDisplayUnits value) {
		this.displayUnits = value;
	}

    /**
     * The value is {@code true} by default
     */
	public boolean isAutoRangeSecondary() {
		if(autoRangeSecondary==null) {
			return new Boolean(true);
		} else {
		    return autoRangeSecondary;
		}
	}

	public void setAutoRangeSecondary(Boolean value) {
		this.autoRangeSecondary = value;
	}

	public Double getValueAxisLowerLimitSecondary() {
		return valueAxisLowerLimitSecondary;
	}

	public void setValueAxisLowerLimitSecondary(Double value) {
		this.valueAxisLowerLimitSecondary = value;
	}

	public Double getValueAxisUpperLimitSecondary() {
		return valueAxisUpperLimitSecondary;
	}

	public void setValueAxisUpperLimitSecondary(Double value) {
		this.valueAxisUpperLimitSecondary = value;
	}

	public ChartDisplayUnits getDisplayUnitsSecondary() {
		if(displayUnitsSecondary==null) {
			return ChartDisplayUnits.UNITS_0;
		} else {
		    return displayUnitsSecondary;
		}
	}

	public void setDisplayUnitsSecondary(ChartDisplayUnits value) {
		this.displayUnitsSecondary = value;
	}

	/**
	 * Unset reads as 2, created anew per call, so compare results with equals, not ==.
	 */
	public BigInteger getLineWidth() {
		if(lineWidth==null) {
			return new BigInteger("2");
		} else {		
			return lineWidth;
		}
	}

	public void setLineWidth(BigInteger value) {
		this.lineWidth = value;
	}

	/**
	 * Unset reads as CIRCLE.
	 */
	public LineShapeEnum getLineShape() {
		if(lineShape==null) {
			return LineShapeEnum.CIRCLE;
		} else {
		    return lineShape;
		}
	}

	public void setLineShape(LineShapeEnum value) {
		this.lineShape = value;
	}

	/**
	 * Unset reads as 100, again a new BigInteger on each call.
	 */
	public BigInteger getMaxValues() {
		if(maxValues==null) {
			return new BigInteger("100");
		} else {
		    return maxValues;
		}
	}

	public void setMaxValues(BigInteger value) {
		this.maxValues = value;
	}

	/**
	 * Unset reads as the hex colour #ffffff; getBackgroundColorEnd and getLegendBackgroundColor
	 * share this default.
	 */
	public String getBackgroundColor() {
		if(backgroundColor==null) {
			return "#ffffff";
		} else {		
		    return backgroundColor;
		}
	}

	public void setBackgroundColor(String value) {
		this.backgroundColor = value;
	}

	/**
	 * Unset reads as #000000, the same default used by getLegendColor.
	 */
	public String getLabelColor() {
		if(labelColor==null) {
			return "#000000";
		} else {		
			return labelColor;
		}
	}
	
	public void setLabelColor(String value) {
		this.labelColor = value;
	}

	/**
	 * Unset reads as 12, like getLegendSize.
	 */
	public BigInteger getLabelSize() {
		if(labelSize==null) {
			return new BigInteger("12");
		} else {
		    return labelSize;
		}
	}

	public void setLabelSize(BigInteger value) {
		this.labelSize = value;
	}

	/**
	 * Unset reads as NONE.
	 */
	public BackgroundFillEnum getBackgroundFill() {
		if(backgroundFill==null) {
			return BackgroundFillEnum.NONE;
		} else {
		    return backgroundFill;
		}
	}

	public void setBackgroundFill(BackgroundFillEnum value) {
		this.backgroundFill = value;
	}

	/**
	 * Unset reads as 3.
	 */
	public BigInteger getMaxChartsPerRow() {
		if(maxChartsPerRow==null) {
			return new BigInteger("3");
		} else {
		    return maxChartsPerRow;
		}
	}

	public void setMaxChartsPerRow(BigInteger value) {
		this.maxChartsPerRow = value;
	}

	public String getBackgroundColorEnd() {
		if(backgroundColorEnd==null) {
			return "#ffffff";
		} else {		
			return backgroundColorEnd;
		}
	}

	public void setBackgroundColorEnd(String value) {
		this.backgroundColorEnd = value;
	}

	/**
	 * Unset reads as PLAIN, as does getLegendStyle.
	 */
	public FontStyleEnum getLabelStyle() {
		if(labelStyle==null) {
			return FontStyleEnum.PLAIN;
		} else {		
		    return labelStyle;
		}
	}

	public void setLabelStyle(FontStyleEnum value) {
		this.labelStyle = value;
	}
	
	public String getLegendBackgroundColor() {
		if(legendBackgroundColor==null) {
			return "#ffffff";
		} else {		
			return legendBackgroundColor;
		}
	}

	public void setLegendBackgroundColor(String value) {
		this.legendBackgroundColor = value;
	}

	public BigInteger getLegendSize() {
		if(legendSize==null) {
			return new BigInteger("12");
		} else {
		    return legendSize;
		}
	}

	public void setLegendSize(BigInteger value) {
		this.legendSize = value;
	}

	public String getLegendColor() {
		if(legendColor==null) {
			return "#000000";
		} else {
		    return legendColor;
		}
	}

	public void setLegendColor(String value) {
		this.legendColor = value;
	}

	public FontStyleEnum getLegendStyle() {
		if(legendStyle==null) {
			return FontStyleEnum.PLAIN;
		} else {		
		    return legendStyle;
		}
	}

	public void setLegendStyle(FontStyleEnum value) {
		this.legendStyle = value;
	}
	
	/**
	 * Unset reads as the literal string Default, as does getLegendFontFamily; it is neither null
	 * nor empty.
	 */
	public String getLabelFontFamily() {
		if(labelFontFamily==null) {
			return "Default";
		} else {		
			return labelFontFamily;
		}
	}
	
	public void setLabelFontFamily(String value) {
		this.labelFontFamily = value;
	}
	
	
	public String getLegendFontFamily() {
		if(legendFontFamily==null) {
			return "Default";
		} else {		
			return legendFontFamily;
		}
	}
	
	public void setLegendFontFamily(String value) {
		this.legendFontFamily = value;
	}
	
	/**
	 * Unset reads as an empty string.
	 */
	public String getPluginType() {
		if(pluginType==null) {
			return "";
		} else {		
			return pluginType;
		}
	}
	
	public void setPluginType(String value) {
		this.pluginType = value;
	}
	
	public GradientEnum getScatterPattern() {
		if(scatterPattern==null) {
			return GradientEnum.GRADIENT;
		} else {
		    return scatterPattern;
		}
	}

	public void setScatterPattern(GradientEnum value) {
		this.scatterPattern = value;
	}
	
	public ColorSetEnum getScatterColorSet() {
		if(scatterColorSet==null) {
			return ColorSetEnum.RYG;
		} else {
		    return scatterColorSet;
		}
	}

	public void setScatterColorSet(ColorSetEnum value) {
		this.scatterColorSet = value;
	}
	
	
	/**
	 * Unset reads as false; setting null restores that.
	 */
	public boolean isScatterReverseColors() {
		if(scatterReverseColors==null) {
			return new Boolean(false);
		} else {		
			return scatterReverseColors;
		}
	}

	public void setScatterReverseColors(Boolean value) {
		this.scatterReverseColors = value;
	}	
}
