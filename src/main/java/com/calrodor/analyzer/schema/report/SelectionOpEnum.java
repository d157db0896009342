package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SelectionOpEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="SelectionOpEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="SELECT"/>
 *     &lt;enumeration value="INCLUDE"/>
 *     &lt;enumeration value="EXCLUDE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SelectionOpEnum")
@XmlEnum
public enum SelectionOpEnum {

  /**
   * These names are the XML text. SELECT is the value SelectionItem.getOp reports when op is
   * absent.
   */
  SELECT,
  INCLUDE,
  EXCLUDE;

  public String value() {
    return name();
  }

  /**
   * Case-sensitive. Throws for an unknown or null value.
   */
  public static SelectionOpEnum fromValue(String v) {
    return valueOf(v);
  }

}
