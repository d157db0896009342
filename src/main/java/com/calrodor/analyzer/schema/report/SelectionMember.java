package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SelectionMember complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SelectionMember">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="formula" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="member" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SelectionMember")
public class SelectionMember implements Serializable {
  /**
   * Changing this breaks deserialization of previously serialized instances.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Both attributes are optional and have no default. They are null when absent, and a null value
   * is left out when marshalling.
   */
  @XmlAttribute
  protected String formula;
  @XmlAttribute
  protected String member;

  /**
   * Gets the value of the formula property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getFormula() {
    // May return null; nothing here checks that formula or member is set.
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
   * Gets the value of the member property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getMember() {
    return member;
  }

  /**
   * Sets the value of the member property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setMember(String value) {
    this.member = value;
  }

}
