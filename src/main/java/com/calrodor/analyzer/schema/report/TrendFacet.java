package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for TrendFacet complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="TrendFacet">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="trendTypeEnum" type="{http://www.calrodor.com}TrendTypeEnum" />
 *       &lt;attribute name="trendDirectionEnum" type="{http://www.calrodor.com}TrendDirectionEnum" />
 *       &lt;attribute name="amount" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="trendAttributeFormula" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrendFacet")
public class TrendFacet implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Null when the attribute is absent. None of this class's getters substitutes a default.
   */
  @XmlAttribute
  protected TrendTypeEnum trendTypeEnum;
  /**
   * Null when absent; LAG and LEAD are the only accepted values.
   */
  @XmlAttribute
  protected TrendDirectionEnum trendDirectionEnum;
  /**
   * BigInteger maps the unbounded xs:integer, and no range check is made here. A caller converting
   * with intValue() silently drops high-order bits, so 2^32 + 3 becomes 3. Null when absent.
   */
  @XmlAttribute
  protected BigInteger amount;
  /**
   * Optional string, null when absent and then left out of marshalled output.
   */
  @XmlAttribute
  protected String trendAttributeFormula;

  /**
   * Gets the value of the trendTypeEnum property.
   * 
   * @return possible object is {@link TrendTypeEnum }
   * 
   */
  public TrendTypeEnum getTrendTypeEnum() {
    return trendTypeEnum;
  }

  /**
   * Sets the value of the trendTypeEnum property.
   * 
   * @param value allowed object is {@link TrendTypeEnum }
   * 
   */
  public void setTrendTypeEnum(TrendTypeEnum value) {
    this.trendTypeEnum = value;
  }

  /**
   * Gets the value of the trendDirectionEnum property.
   * 
   * @return possible object is {@link TrendDirectionEnum }
   * 
   */
  public TrendDirectionEnum getTrendDirectionEnum() {
    return trendDirectionEnum;
  }

  /**
   * Sets the value of the trendDirectionEnum property.
   * 
   * @param value allowed object is {@link TrendDirectionEnum }
   * 
   */
  public void setTrendDirectionEnum(TrendDirectionEnum value) {
    this.trendDirectionEnum = value;
  }

  /**
   * Gets the value of the amount property.
   * 
   * @return possible object is {@link BigInteger }
   * 
   */
  public BigInteger getAmount() {
    return amount;
  }

  /**
   * Sets the value of the amount property.
   * 
   * @param value allowed object is {@link BigInteger }
   * 
   */
  public void setAmount(BigInteger value) {
    this.amount = value;
  }

  /**
   * Gets the value of the trendAttributeFormula property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getTrendAttributeFormula() {
    return trendAttributeFormula;
  }

  /**
   * Sets the value of the trendAttributeFormula property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setTrendAttributeFormula(String value) {
    this.trendAttributeFormula = value;
  }

}
