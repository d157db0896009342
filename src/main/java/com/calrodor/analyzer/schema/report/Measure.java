package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Measure complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Measure", propOrder = { "displayLabels", "displayFormat",
        "summaryFacet", "trendFacet", "expression", "numberFormat" })
public class Measure implements Serializable {

    // Part of the Java serialization form. Changing it breaks reading previously serialized
    // measures.
    private final static long serialVersionUID = 1L;
    // These six fields are child elements written in propOrder order. Every field below them is an
    // attribute, and all are null when absent.
    protected DisplayLabels displayLabels;
    protected DisplayFormat displayFormat;
    protected SummaryFacet summaryFacet;
    protected TrendFacet trendFacet;
    // expression is a child element, unlike formula, which is an attribute.
    protected String expression;
    protected NumberFormat numberFormat;
    // The boxed attributes keep null distinct from an explicit value. A getter can then apply a
    // default while marshalling omits the attribute entirely.
    @XmlAttribute
    protected String formula;
    @XmlAttribute
    protected Boolean showSum;
    @XmlAttribute
    protected Boolean showAggregate;
    @XmlAttribute
    protected Boolean showAverage;
    @XmlAttribute
    protected Boolean showCount;
    @XmlAttribute
    protected Boolean showMax;
    @XmlAttribute
    protected Boolean showMin;
    @XmlAttribute
    protected Boolean hideInChart;
    @XmlAttribute
    protected MeasureTypeEnum measureTypeEnum;
    @XmlAttribute
    protected SortOrderEnum sortOrderEnum;
    // id is a plain attribute with no uniqueness check in this class.
    @XmlAttribute
    protected String id;
    @XmlAttribute
    protected Boolean calculateSubtotalsUsingFormula;
    // solveOrder has no default, and getSolveOrder returns null when the attribute is absent.
    @XmlAttribute
    protected BigInteger solveOrder;
    @XmlAttribute
    protected String gembarId;
    // gembarId and gembarOrdinal are stored as read, with no default applied.
    @XmlAttribute
    protected BigInteger gembarOrdinal;

    /**
     * Gets the value of the displayLabels property.
     * 
     * @return possible object is {@link DisplayLabels }
     * 
     */
    public DisplayLabels getDisplayLabels() {
        return displayLabels;
    }

    /**
     * Sets the value of the displayLabels property.
     * 
     * @param value
     *            allowed object is {@link DisplayLabels }
     * 
     */
    public void setDisplayLabels(DisplayLabels value) {
        this.displayLabels = value;
    }

    /**
     * Gets the value of the displayFormat property.
     * 
     * @return possible object is {@link DisplayFormat }
     * 
     */
    public DisplayFormat getDisplayFormat() {
        return displayFormat;
    }

    /**
     * Sets the value of the displayFormat property.
     * 
     * @param value
     *            allowed object is {@link DisplayFormat }
     * 
     */
    public void setDisplayFormat(DisplayFormat value) {
        this.displayFormat = value;
    }

    /**
     * Gets the value of the summaryFacet property.
     * 
     * @return possible object is {@link SummaryFacet }
     * 
     */
    public SummaryFacet getSummaryFacet() {
        return summaryFacet;
    }

    /**
     * Sets the value of the summaryFacet property.
     * 
     * @param value
     *            allowed object is {@link SummaryFacet }
     * 
     */
    public void setSummaryFacet(SummaryFacet value) {
        this.summaryFacet = value;
    }

    /**
     * Gets the value of the trendFacet property.
     * 
     * @return possible object is {@link TrendFacet }
     * 
     */
    public TrendFacet getTrendFacet() {
        return trendFacet;
    }

    /**
     * Sets the value of the trendFacet property.
     * 
     * @param value
     *            allowed object is {@link TrendFacet }
     * 
     */
    public void setTrendFacet(TrendFacet value) {
        this.trendFacet = value;
    }

    /**
     * Gets the value of the expression property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setExpression(String value) {
        this.expression = value;
    }

    /**
     * Gets the value of the numberFormat property.
     * 
     * @return possible object is {@link NumberFormat }
     * 
     */
    public NumberFormat getNumberFormat() {
        return numberFormat;
    }

    /**
     * Sets the value of the numberFormat property.
     * 
     * @param value
     *            allowed object is {@link NumberFormat }
     * 
     */
    public void setNumberFormat(NumberFormat value) {
        this.numberFormat = value;
    }

    /**
     * Gets the value of the formula property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFormula() {
        return formula;
    }

    /**
     * Sets the value of the formula property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setFormula(String value) {
        this.formula = value;
    }

    /**
     * Gets the value of the showSum property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isShowSum() {
        // An absent showSum reads as false. Each Boolean-backed is getter returns a primitive
        // boolean and never null.
        if (showSum == null) {
            return false;
        } else {
            return showSum;
        }
    }

    /**
     * Sets the value of the showSum property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setShowSum(Boolean value) {
        // Passing null restores the default on read rather than storing false.
        this.showSum = value;
    }

    /**
     * Gets the value of the showAggregate property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isShowAggregate() {
        // showAggregate is the only flag here that defaults to true. An absent attribute shows the
        // aggregate, and only an explicit false hides it.
        if (showAggregate == null) {
            // Default value
            return true;
        } else {
            return showAggregate;
        }
    }

    /**
     * Sets the value of the showAggregate property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setShowAggregate(Boolean value) {
        // Passing null restores the true default rather than storing false.
        this.showAggregate = value;
    }

    /**
     * Gets the value of the showAverage property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isShowAverage() {
        if (showAverage == null) {
            return false;
        } else {
            return showAverage;
        }
    }

    /**
     * Sets the value of the showAverage property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setShowAverage(Boolean value) {
        this.showAverage = value;
    }

    /**
     * Gets the value of the showCount property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isShowCount() {
        if (showCount == null) {
            return false;
        } else {
            return showCount;
        }
    }

    /**
     * Sets the value of the showCount property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setShowCount(Boolean value) {
        this.showCount = value;
    }

    /**
     * Gets the value of the showMax property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isShowMax() {
        if (showMax == null) {
            return false;
        } else {
            return showMax;
        }
    }

    /**
     * Sets the value of the showMax property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setShowMax(Boolean value) {
        this.showMax = value;
    }

    /**
     * Gets the value of the showMin property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isShowMin() {
        if (showMin == null) {
            return false;
        } else {
            return showMin;
        }
    }

    /**
     * Sets the value of the showMin property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setShowMin(Boolean value) {
        this.showMin = value;
    }

    /**
     * Gets the value of the hideInChart property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isHideInChart() {
        // An absent hideInChart reads as false, so the measure stays in the chart.
        if (hideInChart == null) {
            return false;
        } else {
            return hideInChart;
        }
    }

    /**
     * Sets the value of the hideInChart property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setHideInChart(Boolean value) {
        this.hideInChart = value;
    }

    /**
     * Gets the value of the measureTypeEnum property.
     * 
     * @return possible object is {@link MeasureTypeEnum }
     * 
     */
    public MeasureTypeEnum getMeasureTypeEnum() {
        // An absent measureTypeEnum reads as VALUE. The field stays null, so the attribute is not
        // written back.
        if (measureTypeEnum == null) {
            return MeasureTypeEnum.VALUE;
        } else {
            return measureTypeEnum;
        }
    }

    /**
     * Sets the value of the measureTypeEnum property.
     * 
     * @param value
     *            allowed object is {@link MeasureTypeEnum }
     * 
     */
    public void setMeasureTypeEnum(MeasureTypeEnum value) {
        // Passing null restores the VALUE default on read.
        this.measureTypeEnum = value;
    }

    /**
     * Gets the value of the sortOrderEnum property.
     * 
     * @return possible object is {@link SortOrderEnum }
     * 
     */
    public SortOrderEnum getSortOrderEnum() {
        // An absent sortOrderEnum reads as NONE, and the field stays null.
        if (sortOrderEnum == null) {
            return SortOrderEnum.NONE;
        } else {
            return sortOrderEnum;
        }
    }

    /**
     * Sets the value of the sortOrderEnum property.
     * 
     * @param value
     *            allowed object is {@link SortOrderEnum }
     * 
     */
    public void setSortOrderEnum(SortOrderEnum value) {
        this.sortOrderEnum = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the calculateSubtotalsUsingFormula property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isCalculateSubtotalsUsingFormula() {
        // An absent calculateSubtotalsUsingFormula reads as false.
        if (calculateSubtotalsUsingFormula == null) {
            return false;
        } else {
            return calculateSubtotalsUsingFormula;
        }
    }

    /**
     * Sets the value of the calculateSubtotalsUsingFormula property.
     * 
     * @param value
     *            allowed object is {@link Boolean }
     * 
     */
    public void setCalculateSubtotalsUsingFormula(Boolean value) {
        this.calculateSubtotalsUsingFormula = value;
    }

    /**
     * Gets the value of the solveOrder property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getSolveOrder() {
        return solveOrder;
    }

    /**
     * Sets the value of the solveOrder property.
     * 
     * @param value
     *            allowed object is {@link BigInteger }
     * 
     */
    public void setSolveOrder(BigInteger value) {
        this.solveOrder = value;
    }

    /**
     * Gets the value of the gembarId property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGembarId() {
        return gembarId;
    }

    /**
     * Sets the value of the gembarId property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGembarId(String value) {
        this.gembarId = value;
    }

    /**
     * Gets the value of the gembarOrdinal property.
     * 
     * @return possible object is {@link BigInteger }
     * 
     */
    public BigInteger getGembarOrdinal() {
        return gembarOrdinal;
    }

    /**
     * Sets the value of the gembarOrdinal property.
     * 
     * @param value
     *            allowed object is {@link BigInteger }
     * 
     */
    public void setGembarOrdinal(BigInteger value) {
        this.gembarOrdinal = value;
    }
}
