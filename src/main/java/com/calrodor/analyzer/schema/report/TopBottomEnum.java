package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for TopBottomEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="TopBottomEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="TOP"/>
 *     &lt;enumeration value="BOTTOM"/>
 *     &lt;enumeration value="TOP_BOTTOM"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "TopBottomEnum")
@XmlEnum
public enum TopBottomEnum {

  /**
   * Constant names are the XML values; TOP_BOTTOM keeps its underscore in the XML.
   */
  TOP,
  BOTTOM,
  TOP_BOTTOM;

  public String value() {
    return name();
  }

  /**
   * Case-sensitive. Throws for an unknown or null value.
   */
  public static TopBottomEnum fromValue(String v) {
    return valueOf(v);
  }

}
