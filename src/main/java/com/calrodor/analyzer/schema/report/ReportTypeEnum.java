package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ReportTypeEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="ReportTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="PIVOT"/>
 *     &lt;enumeration value="CHART"/>
 *     &lt;enumeration value="KPI"/>
 *     &lt;enumeration value="FUNNEL"/>
 *     &lt;enumeration value="FORM"/>
 *     &lt;enumeration value="LIST"/>
 *     &lt;enumeration value="JSON"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ReportTypeEnum")
@XmlEnum
public enum ReportTypeEnum {

  PIVOT,
  CHART,
  KPI,
  FUNNEL,
  FORM,
  LIST,
  JSON;

  public String value() {
    return name();
  }

  /**
   * valueOf is case-sensitive. It throws IllegalArgumentException for an unknown name and
   * NullPointerException for null.
   */
  public static ReportTypeEnum fromValue(String v) {
    return valueOf(v);
  }

}
