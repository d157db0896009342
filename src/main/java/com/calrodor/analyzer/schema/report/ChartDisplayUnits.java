/*
 * XML enumeration of chart display unit settings, keyed by constant name.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ChartDisplayUnits")
@XmlEnum
public enum ChartDisplayUnits {

    UNITS_0,
    UNITS_2,
    UNITS_3,
    UNITS_4,
    UNITS_5,
    UNITS_6;

    public String value() {
        return name();
    }

    /**
     * Throws IllegalArgumentException unless v matches a constant name exactly.
     */
    public static ChartDisplayUnits fromValue(String v) {
        return valueOf(v);
    }

}
