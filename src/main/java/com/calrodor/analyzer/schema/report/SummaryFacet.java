package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SummaryFacet complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SummaryFacet">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="summaryAcrossEnum" type="{http://www.calrodor.com}SummaryAcrossEnum" />
 *       &lt;attribute name="useNonVisualTotals" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="breakAttributeFormula" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SummaryFacet")
public class SummaryFacet implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Null when absent; unlike useNonVisualTotals, the getter supplies no default.
   */
  @XmlAttribute
  protected SummaryAcrossEnum summaryAcrossEnum;
  /**
   * A Boolean wrapper keeps "absent" (null) distinct from an explicit false.
   */
  @XmlAttribute
  protected Boolean useNonVisualTotals;
  @XmlAttribute
  protected String breakAttributeFormula;

  /**
   * Gets the value of the summaryAcrossEnum property.
   * 
   * @return possible object is {@link SummaryAcrossEnum }
   * 
   */
  public SummaryAcrossEnum getSummaryAcrossEnum() {
    return summaryAcrossEnum;
  }

  /**
   * Sets the value of the summaryAcrossEnum property.
   * 
   * @param value allowed object is {@link SummaryAcrossEnum }
   * 
   */
  public void setSummaryAcrossEnum(SummaryAcrossEnum value) {
    this.summaryAcrossEnum = value;
  }

  /**
   * Gets the value of the useNonVisualTotals property.
   * 
   * 
   */
  public boolean isUseNonVisualTotals() {
    // The schema default of false is applied only in this getter. Marshalling reads the field, so
    // an unset value is omitted instead of written as false.
    if (useNonVisualTotals == null) {
      return false;
    } else {
      return useNonVisualTotals;
    }
  }

  /**
   * Sets the value of the useNonVisualTotals property.
   * 
   * 
   */
  public void setUseNonVisualTotals(Boolean value) {
    // Accepts null, which removes the attribute and makes the getter report false again.
    this.useNonVisualTotals = value;
  }

  /**
   * Gets the value of the breakAttributeFormula property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getBreakAttributeFormula() {
    return breakAttributeFormula;
  }

  /**
   * Sets the value of the breakAttributeFormula property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setBreakAttributeFormula(String value) {
    this.breakAttributeFormula = value;
  }

}
