package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SummaryAcrossEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="SummaryAcrossEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="COLS"/>
 *     &lt;enumeration value="ROWS"/>
 *     &lt;enumeration value="GRAND"/>
 *     &lt;enumeration value="LABEL"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SummaryAcrossEnum")
@XmlEnum
public enum SummaryAcrossEnum {

  /**
   * Constant names are the XML values, so renaming one changes which documents are accepted.
   */
  COLS,
  ROWS,
  GRAND,
  LABEL;

  public String value() {
    return name();
  }

  /**
   * Case-sensitive. Throws for an unknown or null value.
   */
  public static SummaryAcrossEnum fromValue(String v) {
    return valueOf(v);
  }

}
