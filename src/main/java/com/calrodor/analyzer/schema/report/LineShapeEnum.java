/*
 * Names the shapes a report line may use, including NONE, with XML text equal to each constant's
 * name.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LineShapeEnum")
@XmlEnum
public enum LineShapeEnum {

    NONE,
    CIRCLE,
    SQUARE,
    DIAMOND,
    TRIANGLE,
    CROSS;

    public String value() {
        return name();
    }

    public static LineShapeEnum fromValue(String v) {
        return valueOf(v);
    }

}
