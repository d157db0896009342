package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for TargetEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="TargetEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CURRENT"/>
 *     &lt;enumeration value="NEW_TAB"/>
 *     &lt;enumeration value="NEW_WINDOW"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "TargetEnum")
@XmlEnum
public enum TargetEnum {

  /**
   * Constant names are the XML values and must match the schema spelling.
   */
  CURRENT,
  NEW_TAB,
  NEW_WINDOW;

  public String value() {
    return name();
  }

  /**
   * Case-sensitive. Throws for an unknown or null value.
   */
  public static TargetEnum fromValue(String v) {
    return valueOf(v);
  }

}
