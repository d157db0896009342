package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ReportFormatType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="ReportFormatType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="HTML"/&gt;
 *     &lt;enumeration value="EXCEL"/&gt;
 *     &lt;enumeration value="CSV"/&gt;
 *     &lt;enumeration value="PDF"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 *
 */
@XmlType(name = "ReportFormatType")
@XmlEnum
public enum ReportFormatType {

    /**
     * The constant names are the XML values; renaming one changes what is read and written.
     * Declaration order sets ordinal().
     */
    HTML,
    EXCEL,
    CSV,
    PDF;

    public String value() {
        return name();
    }

    public static ReportFormatType fromValue(String v) {
        // Matching is case-sensitive. An unknown string throws IllegalArgumentException, and null
        // throws NullPointerException.
        return valueOf(v);
    }

}
