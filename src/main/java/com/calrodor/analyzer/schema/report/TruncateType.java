package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for TruncateType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="TruncateType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NONE"/>
 *     &lt;enumeration value="ROW"/>
 *     &lt;enumeration value="COL"/>
 *     &lt;enumeration value="BOTH"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "TruncateType")
@XmlEnum
public enum TruncateType {

  /**
   * Constant names are the XML values. NONE here is a separate type from NONE in the other enums.
   */
  NONE,
  ROW,
  COL,
  BOTH;

  public String value() {
    return name();
  }

  /**
   * Case-sensitive. Throws for an unknown or null value.
   */
  public static TruncateType fromValue(String v) {
    return valueOf(v);
  }

}
