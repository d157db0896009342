/*
 * Lists the gradient kinds of the report schema, pairing each constant with its XML text, which
 * uses hyphens where the Java names use underscores.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "GradientEnum")
@XmlEnum
public enum GradientEnum {

    GRADIENT("GRADIENT"),
    @XmlEnumValue("THREE-COLOR")
    THREE_COLOR("THREE-COLOR"),
    @XmlEnumValue("FIVE-COLOR")
    FIVE_COLOR("FIVE-COLOR");
    private final String value;

    GradientEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Needs an exact match on the XML text: "THREE-COLOR" gives THREE_COLOR, but "THREE_COLOR"
     * throws IllegalArgumentException.
     */
    public static GradientEnum fromValue(String v) {
        for (GradientEnum c: GradientEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
