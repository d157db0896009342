package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for TrendTypeEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="TrendTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="VALUE"/>
 *     &lt;enumeration value="DIFFERENCE"/>
 *     &lt;enumeration value="PCT_CHANGE"/>
 *     &lt;enumeration value="MOVING_AVG"/>
 *     &lt;enumeration value="MOVING_SUM"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "TrendTypeEnum")
@XmlEnum
public enum TrendTypeEnum {

  /**
   * Constant names are the XML values, so renaming one changes which documents parse.
   */
  VALUE,
  DIFFERENCE,
  PCT_CHANGE,
  MOVING_AVG,
  MOVING_SUM;

  public String value() {
    return name();
  }

  /**
   * Case-sensitive. Throws for an unknown or null value.
   */
  public static TrendTypeEnum fromValue(String v) {
    return valueOf(v);
  }

}
