/*
 * Names the measure types a Measure can carry; Measure.getMeasureTypeEnum falls back to VALUE when
 * the attribute is absent, and XML stores the names verbatim.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MeasureTypeEnum")
@XmlEnum
public enum MeasureTypeEnum {

    VALUE,
    PCTOF,
    RSUM,
    PCTRSUM,
    RANK,
    EXPRESSION,
    TREND;

    public String value() {
        return name();
    }

    public static MeasureTypeEnum fromValue(String v) {
        return valueOf(v);
    }

}
