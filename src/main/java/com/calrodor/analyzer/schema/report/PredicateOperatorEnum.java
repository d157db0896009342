package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PredicateOperatorEnum.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="PredicateOperatorEnum"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="EQUAL"/&gt;
 *     &lt;enumeration value="NOT_EQUAL"/&gt;
 *     &lt;enumeration value="CONTAIN"/&gt;
 *     &lt;enumeration value="NOT_CONTAIN"/&gt;
 *     &lt;enumeration value="BEFORE"/&gt;
 *     &lt;enumeration value="AFTER"/&gt;
 *     &lt;enumeration value="BETWEEN"/&gt;
 *     &lt;enumeration value="TIME_AGO"/&gt;
 *     &lt;enumeration value="TIME_AHEAD"/&gt;
 *     &lt;enumeration value="TIME_YAGO"/&gt;
 *     &lt;enumeration value="TIME_RANGE_PREV"/&gt;
 *     &lt;enumeration value="TIME_RANGE_NEXT"/&gt;
 *     &lt;enumeration value="TOP_COUNT"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 *
 */
@XmlType(name = "PredicateOperatorEnum")
@XmlEnum
public enum PredicateOperatorEnum {

    /**
     * The constant names are the XML values, so renaming or removing one breaks reading stored
     * data that uses it. Declaration order sets ordinal() and compareTo.
     */
    EQUAL,
    NOT_EQUAL,
    CONTAIN,
    NOT_CONTAIN,
    BEFORE,
    AFTER,
    BETWEEN,
    TIME_AGO,
    TIME_AHEAD,
    TIME_YAGO,
    TIME_RANGE_PREV,
    TIME_RANGE_NEXT,
    TOP_COUNT;

    public String value() {
        return name();
    }

    public static PredicateOperatorEnum fromValue(String v) {
        // Matching is case-sensitive. An unknown string throws IllegalArgumentException, and null
        // throws NullPointerException.
        return valueOf(v);
    }

}
