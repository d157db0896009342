/*
 * Names the font styles a report may set, stored in XML as the constant names.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "FontStyleEnum")
@XmlEnum
public enum FontStyleEnum {

    PLAIN,
    BOLD,
    ITALIC;

    public String value() {
        return name();
    }

    /**
     * Case-sensitive lookup through valueOf.
     */
    public static FontStyleEnum fromValue(String v) {
        return valueOf(v);
    }

}
