package com.calrodor.analyzer.service;

import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.ReportUpgrader;
import com.calrodor.analyzer.report.render.SeriesKey;
import com.calrodor.analyzer.schema.report.BackgroundFillEnum;
import com.calrodor.analyzer.schema.report.ChartDisplayUnits;
import com.calrodor.analyzer.schema.report.ChartLegendPositionEnum;
import com.calrodor.analyzer.schema.report.ChartOptions;
import com.calrodor.analyzer.schema.report.ChartTypeEnum;
import com.calrodor.analyzer.schema.report.ColorSetEnum;
import com.calrodor.analyzer.schema.report.FontStyleEnum;
import com.calrodor.analyzer.schema.report.GradientEnum;
import com.calrodor.analyzer.schema.report.LineShapeEnum;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Map;

/**
 * Mutable copy of ChartOptions with colors parsed to java.awt.Color and font styles converted to
 * Font codes.
 */
public class ChartConfig implements Serializable {
    private static final long serialVersionUID = -8237514907847671013L;

	/**
	 * -1 means no size given; both constructors overwrite it with the values passed in.
	 */
	public int width = -1;
	public int height = -1;
	
	// Chart Type and Defaults
	public ChartTypeEnum chartType;

	public String customChartType;

	//
	// ALL OPTION FIELDS
    //
	
	// Series Model and Colors
	public SeriesKey seriesModel;
	public Map<String, Color> seriesColors;

	// Legend Defaults
	public boolean showLegend;
	public ChartLegendPositionEnum legendPosition;
	public Color legendBackgroundColor;
	public int legendSize;
	public int legendStyle;
	public Color legendColor;
	public String legendFontFamily;

	// Line Defaults
	public int lineWidth;
	public LineShapeEnum lineShape;

	// Y-Axis Defaults
	//
	// primary axis
	public boolean autoRange;
	public Double valueAxisLowerLimit;
	public Double valueAxisUpperLimit;
	public ChartDisplayUnits displayUnits;
	
	// secondary axis
	public boolean autoRangeSecondary;
	public Double valueAxisLowerLimitSecondary;
	public Double valueAxisUpperLimitSecondary;
	public ChartDisplayUnits displayUnitsSecondary;

	//
	public int maxValues;

	// Background Defaults
	public BackgroundFillEnum backgroundFill;
	public Color backgroundColor;
	public Color backgroundColorEnd;

	// Label Defaults
	public int labelSize;
	public int labelStyle;
	public String labelFontFamily;
	public Color labelColor;

	// Trellis Defaults
	public int maxChartsPerRow;
	
	// Scatter
	public Boolean scatterReverseColors;
	public GradientEnum scatterPattern;
	public ColorSetEnum scatterColorSet;

	//
    //
	// END ALL OPTION FIELDS
	
	/** Convenience method for checking if both the series colors and the series model are specified */
	public boolean hasSeriesColorsAndModel() {
		return seriesColors != null && seriesModel != null;
	}

	/** Convenience method for checking if the series colors are specified without a series model */
	public boolean hasSeriesColorsOnly() {
		return seriesColors != null && seriesModel == null;
	}


	/**
	 * Options are copied before ReportUpgrader runs, so this config reflects the definition as it
	 * was before upgrading.
	 */
	public ChartConfig(int width, int height, ReportModel model) {
		this(width, height, model.getChartOptions());

		// Apply upgrades to the underlying report definition
		ReportUpgrader.upgrade(model.getReport());
	}
	
	public ChartConfig(int width, int height, ChartOptions chartOptions) {
		this.width = width;
		this.height = height;
		
		chartType = chartOptions.getChartType();
		customChartType = chartOptions.getCustomChartType();
		
		// Default Legend Options
		legendPosition = chartOptions.getLegendPosition();
		legendBackgroundColor = parseColor(chartOptions.getLegendBackgroundColor());
		// Legend size, line width, max values, label size and charts per row are unboxed, so a
		// null throws NullPointerException; every color string must also be present (see
		// parseColor).
		legendSize = chartOptions.getLegendSize().intValue();
		legendStyle = toFontStyleCode(chartOptions.getLegendStyle());
		legendColor = parseColor(chartOptions.getLegendColor());
		legendFontFamily = chartOptions.getLegendFontFamily();
		showLegend = chartOptions.isShowLegend();

		// Y-Axis
		autoRangeSecondary = chartOptions.isAutoRangeSecondary();
		valueAxisLowerLimitSecondary = chartOptions.getValueAxisLowerLimitSecondary();
		valueAxisUpperLimitSecondary = chartOptions.getValueAxisUpperLimitSecondary();
		displayUnitsSecondary = chartOptions.getDisplayUnitsSecondary();
		//
		autoRange = chartOptions.isAutoRange();
		valueAxisLowerLimit = chartOptions.getValueAxisLowerLimit();
		valueAxisUpperLimit = chartOptions.getValueAxisUpperLimit();
		displayUnits = chartOptions.getDisplayUnits();

		// Default Line Options
		lineWidth = chartOptions.getLineWidth().intValue();
		lineShape = chartOptions.getLineShape();

		maxValues = chartOptions.getMaxValues().intValue();

		// Default Background Options
		backgroundFill = chartOptions.getBackgroundFill();
		backgroundColor = parseColor(chartOptions.getBackgroundColor());
		backgroundColorEnd = parseColor(chartOptions.getBackgroundColorEnd());

		// Default Label Options
		labelColor = parseColor(chartOptions.getLabelColor());
		labelSize = chartOptions.getLabelSize().intValue();
		labelStyle = toFontStyleCode(chartOptions.getLabelStyle());
		labelFontFamily = chartOptions.getLabelFontFamily();

		// Only relevant for Trellis
		maxChartsPerRow = chartOptions.getMaxChartsPerRow().intValue();

		// Only relevant for SCATTER
		scatterReverseColors = chartOptions.isScatterReverseColors();
		scatterPattern = chartOptions.getScatterPattern();
		scatterColorSet = chartOptions.getScatterColorSet();

		// Force white background when no background fill is set
		if (backgroundFill == BackgroundFillEnum.NONE) {
			backgroundColor = Color.WHITE;
		}
	}

	/**
	 * <p>
	 * Parse a color in the format "#RRGGBB" (as from an HTML form) and convert it to
	 * a <code>java.awt.Color</code>.
	 * </p>
	 * @param value
	 * @return the java.awt.Color corresponding to the "#RRGGBB" value
	 */
	public static Color parseColor(String value) {
		// Expects '#' at index 0 followed by six hex digits; "#FF8000" gives 255, 128, 0.
		// Characters past index 6 are ignored; a null or shorter value throws, and invalid digits
		// throw NumberFormatException.
		int red = Integer.parseInt(value.substring( 1,  3), 16);
		int green = Integer.parseInt(value.substring( 3,  5), 16);
		int blue = Integer.parseInt(value.substring( 5,  7), 16);

		return new Color(red, green, blue);
	}

	/**
	 * <p>
	 * Converts a <code>java.awt.Color</code> to
	 * a "#RRGGBB" value (as from an HTML form).
	 * </p>
	 * @param color
	 * @return the "#RRGGBB" equivalent of the java.awt.Color
	 */
	public static String toHexString(Color color) {
		// Always two lowercase digits per component, so Color(255, 128, 0) gives "#ff8000"; alpha
		// is dropped, and parseColor reads the result back to the same RGB.
		return "#" + String.format("%02x", color.getRed()) +
			String.format("%02x", color.getGreen()) +
			String.format("%02x", color.getBlue());
	}
	
	public static int toFontStyleCode(FontStyleEnum style) {
		// Anything other than BOLD or ITALIC maps to PLAIN; a null style makes the switch throw
		// NullPointerException.
		switch (style) {
			case BOLD:
				return Font.BOLD;
			case ITALIC:
				return Font.ITALIC;
			case PLAIN:
			default:
				return Font.PLAIN;
		}
	}

}
