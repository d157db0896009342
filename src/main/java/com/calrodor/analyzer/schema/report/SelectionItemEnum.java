package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SelectionItemEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="SelectionItemEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="LegendItem"/>
 *     &lt;enumeration value="CategoryItem"/>
 *     &lt;enumeration value="PieSection"/>
 *     &lt;enumeration value="XYItem"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SelectionItemEnum")
@XmlEnum
public enum SelectionItemEnum {

  /**
   * The XML text differs from the constant names, for example "PieSection" maps to PIE_SECTION.
   * The annotation and the constructor string must stay equal, or value() and fromValue disagree
   * with the XML.
   */
  @XmlEnumValue("LegendItem")
  LEGEND_ITEM("LegendItem"),
  @XmlEnumValue("CategoryItem")
  CATEGORY_ITEM("CategoryItem"),
  @XmlEnumValue("PieSection")
  PIE_SECTION("PieSection"),
  @XmlEnumValue("XYItem")
  XY_ITEM("XYItem");
  private final String value;

  SelectionItemEnum(String v) {
    value = v;
  }

  public String value() {
    return value;
  }

  /**
   * Exact, case-sensitive match on the XML text, not the constant name. No match, including null,
   * throws IllegalArgumentException.
   */
  public static SelectionItemEnum fromValue(String v) {
    for (SelectionItemEnum c : SelectionItemEnum.values()) {
      if (c.value.equals(v)) {
        return c;
      }
    }
    throw new IllegalArgumentException(v);
  }

}
