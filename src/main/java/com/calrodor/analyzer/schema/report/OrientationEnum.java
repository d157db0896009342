package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OrientationEnum.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="OrientationEnum"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="LANDSCAPE"/&gt;
 *     &lt;enumeration value="PORTRAIT"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 *
 */
@XmlType(name = "OrientationEnum")
@XmlEnum
public enum OrientationEnum {

    LANDSCAPE,
    PORTRAIT;

    /**
     * The XML value is the constant name, so renaming a constant changes what is read and written.
     */
    public String value() {
        return name();
    }

    public static OrientationEnum fromValue(String v) {
        // Matching is case-sensitive. An unknown string throws IllegalArgumentException, and null
        // throws NullPointerException.
        return valueOf(v);
    }

}
