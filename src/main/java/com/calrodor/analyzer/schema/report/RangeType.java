package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for RangeType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="RangeType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="BETWEEN"/&gt;
 *     &lt;enumeration value="PRIOR"/&gt;
 *     &lt;enumeration value="AFTER"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 *
 */
@XmlType(name = "RangeType")
@XmlEnum
public enum RangeType {

    BETWEEN,
    PRIOR,
    AFTER;

    /**
     * The XML value is the constant name, so renaming a constant changes the serialized form.
     */
    public String value() {
        return name();
    }

    public static RangeType fromValue(String v) {
        // Matching is case-sensitive. An unknown string throws IllegalArgumentException, and null
        // throws NullPointerException.
        return valueOf(v);
    }

}
