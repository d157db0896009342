/*
 * Lists the number-format categories of the report schema. Each constant carries display-style XML
 * text that differs from its Java name, so JAXB maps them through @XmlEnumValue, and code converts
 * with value() and fromValue(String).
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FormatCategoryEnum")
@XmlEnum
public enum FormatCategoryEnum {

    @XmlEnumValue("Default")
    DEFAULT("Default"),
    @XmlEnumValue("General Number")
    GENERAL_NUMBER("General Number"),
    @XmlEnumValue("Currency ($)")
    CURRENCY_$("Currency ($)"),
    @XmlEnumValue("Percentage (%)")
    PERCENTAGE("Percentage (%)"),
    @XmlEnumValue("Expression")
    EXPRESSION("Expression");
    private final String value;

    FormatCategoryEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Needs an exact, case-sensitive match on the XML text: "Currency ($)" gives CURRENCY_$, while
     * "CURRENCY_$" throws IllegalArgumentException.
     */
    public static FormatCategoryEnum fromValue(String v) {
        for (FormatCategoryEnum c: FormatCategoryEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
