/*
 * Lists the page sizes that report XML may name, and binds each constant to its exact XML text
 * through JAXB; value() and fromValue(String) convert between the two.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ExcelPageSizeEnum")
@XmlEnum
public enum ExcelPageSizeEnum {

    @XmlEnumValue("A4")
    A_4("A4"),
    @XmlEnumValue("A5")
    A_5("A5"),
    ENVELOPE_10("ENVELOPE_10"),
    ENVELOPE_CS("ENVELOPE_CS"),
    ENVELOPE_DL("ENVELOPE_DL"),
    ENVELOPE_MONARCH("ENVELOPE_MONARCH"),
    EXECUTIVE("EXECUTIVE"),
    LEGAL("LEGAL"),
    LETTER("LETTER");
    private final String value;

    ExcelPageSizeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants for an exact, case-sensitive match, so "a4" or null throws
     * IllegalArgumentException.
     */
    public static ExcelPageSizeEnum fromValue(String v) {
        for (ExcelPageSizeEnum c: ExcelPageSizeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
