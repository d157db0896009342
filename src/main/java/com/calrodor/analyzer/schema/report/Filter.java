package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the order of the child elements when marshalling. A new element field must be
 * listed here, or JAXB rejects the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Filter", propOrder = {
    "predicates",
    "staticSelection",
    "rangeTimeSelection",
    "dynamicTimeSelection",
    "conditions",
    "topBottom"
})
public class Filter
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Each part is an optional child element and stays null when absent. The getters for these
    // return null rather than a default.
    protected Predicates predicates;
    protected StaticSelection staticSelection;
    protected RangeTimeSelection rangeTimeSelection;
    protected DynamicTimeSelection dynamicTimeSelection;
    protected Conditions conditions;
    protected TopBottom topBottom;
    // formula and viewFilterEnum are attributes, so they are not listed in propOrder.
    @XmlAttribute
    protected String formula;
    @XmlAttribute
    protected ViewFilterEnum viewFilterEnum;

    /**
     * Gets the value of the predicates property.
     * 
     * @return
     *     possible object is
     *     {@link Predicates }
     *     
     */
    public Predicates getPredicates() {
        return predicates;
    }

    /**
     * Sets the value of the predicates property.
     * 
     * @param value
     *     allowed object is
     *     {@link Predicates }
     *     
     */
    public void setPredicates(Predicates value) {
        this.predicates = value;
    }

    /**
     * Gets the value of the staticSelection property.
     * 
     * @return
     *     possible object is
     *     {@link StaticSelection }
     *     
     */
    public StaticSelection getStaticSelection() {
        return staticSelection;
    }

    /**
     * Sets the value of the staticSelection property.
     * 
     * @param value
     *     allowed object is
     *     {@link StaticSelection }
     *     
     */
    public void setStaticSelection(StaticSelection value) {
        this.staticSelection = value;
    }

    /**
     * Gets the value of the rangeTimeSelection property.
     * 
     * @return
     *     possible object is
     *     {@link RangeTimeSelection }
     *     
     */
    public RangeTimeSelection getRangeTimeSelection() {
        return rangeTimeSelection;
    }

    /**
     * Sets the value of the rangeTimeSelection property.
     * 
     * @param value
     *     allowed object is
     *     {@link RangeTimeSelection }
     *     
     */
    public void setRangeTimeSelection(RangeTimeSelection value) {
        this.rangeTimeSelection = value;
    }

    /**
     * Gets the value of the dynamicTimeSelection property.
     * 
     * @return
     *     possible object is
     *     {@link DynamicTimeSelection }
     *     
     */
    public DynamicTimeSelection getDynamicTimeSelection() {
        return dynamicTimeSelection;
    }

    /**
     * Sets the value of the dynamicTimeSelection property.
     * 
     * @param value
     *     allowed object is
     *     {@link DynamicTimeSelection }
     *     
     */
    public void setDynamicTimeSelection(DynamicTimeSelection value) {
        this.dynamicTimeSelection = value;
    }

    /**
     * Gets the value of the conditions property.
     * 
     * @return
     *     possible object is
     *     {@link Conditions }
     *     
     */
    public Conditions getConditions() {
        return conditions;
    }

    /**
     * Sets the value of the conditions property.
     * 
     * @param value
     *     allowed object is
     *     {@link Conditions }
     *     
     */
    public void setConditions(Conditions value) {
        this.conditions = value;
    }

    /**
     * Gets the value of the topBottom property.
     * 
     * @return
     *     possible object is
     *     {@link TopBottom }
     *     
     */
    public TopBottom getTopBottom() {
        return topBottom;
    }

    /**
     * Sets the value of the topBottom property.
     * 
     * @param value
     *     allowed object is
     *     {@link TopBottom }
     *     
     */
    public void setTopBottom(TopBottom value) {
        this.topBottom = value;
    }

    /**
     * Gets the value of the formula property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormula() {
        return formula;
    }

    /**
     * Sets the value of the formula property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormula(String value) {
        this.formula = value;
    }

    /**
     * Gets the value of the viewFilterEnum property.
     * 
     * @return
     *     possible object is
     *     {@link ViewFilterEnum }
     *     
     */
    public ViewFilterEnum getViewFilterEnum() {
        // An absent viewFilterEnum reads as NONE, so this getter never returns null. The field
        // itself stays null, so marshalling still omits the attribute.
        if (viewFilterEnum == null) {
            return ViewFilterEnum.NONE;
        } else {
            return viewFilterEnum;
        }
    }

    /**
     * Sets the value of the viewFilterEnum property.
     * 
     * @param value
     *     allowed object is
     *     {@link ViewFilterEnum }
     *     
     */
    public void setViewFilterEnum(ViewFilterEnum value) {
        // Passing null restores the NONE default on read.
        this.viewFilterEnum = value;
    }

}
