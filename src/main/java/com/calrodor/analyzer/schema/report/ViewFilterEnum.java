package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ViewFilterEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="ViewFilterEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="NONE"/>
 *     &lt;enumeration value="SINGLE"/>
 *     &lt;enumeration value="MULTIPLE"/>
 *     &lt;enumeration value="RANGE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ViewFilterEnum")
@XmlEnum
public enum ViewFilterEnum {

  /**
   * Constant names are the XML values. NONE also appears in other enums here as a separate type.
   */
  NONE,
  SINGLE,
  MULTIPLE,
  RANGE;

  public String value() {
    return name();
  }

  /**
   * Case-sensitive. Throws for an unknown or null value.
   */
  public static ViewFilterEnum fromValue(String v) {
    return valueOf(v);
  }

}
