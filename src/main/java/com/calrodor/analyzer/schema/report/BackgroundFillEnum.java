/*
 * XML enumeration of chart background fill modes; value and fromValue convert to and from each
 * constant's exact name.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "BackgroundFillEnum")
@XmlEnum
public enum BackgroundFillEnum {

    NONE,
    SOLID,
    GRADIENT;

    public String value() {
        return name();
    }

    public static BackgroundFillEnum fromValue(String v) {
        return valueOf(v);
    }

}
