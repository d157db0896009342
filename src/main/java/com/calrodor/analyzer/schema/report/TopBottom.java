package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for TopBottom complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="TopBottom">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="formula" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="type" type="{http://www.calrodor.com}TopBottomEnum" />
 *       &lt;attribute name="count" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TopBottom")
public class TopBottom implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Optional and null when absent.
   */
  @XmlAttribute
  protected String formula;
  /**
   * Null when absent. getType supplies no default, unlike SelectionItem.getOp.
   */
  @XmlAttribute
  protected TopBottomEnum type;
  /**
   * BigInteger maps xs:integer, which has no bounds. No range check is made here, so zero,
   * negative or very large counts pass through. Null when absent.
   */
  @XmlAttribute
  protected BigInteger count;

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
   * @param value allowed object is {@link String }
   * 
   */
  public void setFormula(String value) {
    this.formula = value;
  }

  /**
   * Gets the value of the type property.
   * 
   * @return possible object is {@link TopBottomEnum }
   * 
   */
  public TopBottomEnum getType() {
    return type;
  }

  /**
   * Sets the value of the type property.
   * 
   * @param value allowed object is {@link TopBottomEnum }
   * 
   */
  public void setType(TopBottomEnum value) {
    this.type = value;
  }

  /**
   * Gets the value of the count property.
   * 
   * @return possible object is {@link BigInteger }
   * 
   */
  public BigInteger getCount() {
    return count;
  }

  /**
   * Sets the value of the count property.
   * 
   * @param value allowed object is {@link BigInteger }
   * 
   */
  public void setCount(BigInteger value) {
    this.count = value;
  }

}
