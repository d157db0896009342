package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly under FIELD access, so JAXB reads and writes them without calling the
 * accessors. Logic added to a getter or setter is skipped during unmarshalling and marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Condition")
public class Condition
    implements Serializable
{

    /**
     * Part of the Java serialization form. Changing it makes previously serialized instances fail
     * to deserialize.
     */
    private final static long serialVersionUID = 1L;
    @XmlAttribute
    protected String formula;
    @XmlAttribute
    protected FilterOperatorEnum operator;
    /**
     * op1 and op2 are boxed, so an attribute missing from the XML stays null rather than becoming
     * 0.0.
     */
    @XmlAttribute
    protected Double op1;
    @XmlAttribute
    protected Double op2;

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
     * Gets the value of the operator property.
     * 
     * @return
     *     possible object is
     *     {@link FilterOperatorEnum }
     *     
     */
    public FilterOperatorEnum getOperator() {
        return operator;
    }

    /**
     * Sets the value of the operator property.
     * 
     * @param value
     *     allowed object is
     *     {@link FilterOperatorEnum }
     *     
     */
    public void setOperator(FilterOperatorEnum value) {
        this.operator = value;
    }

    /**
     * Gets the value of the op1 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getOp1() {
        return op1;
    }

    /**
     * Sets the value of the op1 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setOp1(Double value) {
        this.op1 = value;
    }

    /**
     * Gets the value of the op2 property.
     * 
     * @return
     *     possible object is
     *     {@link Double }
     *     
     */
    public Double getOp2() {
        return op2;
    }

    /**
     * Sets the value of the op2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link Double }
     *     
     */
    public void setOp2(Double value) {
        this.op2 = value;
    }

}
