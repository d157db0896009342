/*
 * Names the kinds of link target a report may hold; XML stores the constant name as is.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "LinkEnum")
@XmlEnum
public enum LinkEnum {

    URL,
    FILE,
    DASHBOARD;

    public String value() {
        return name();
    }

    public static LinkEnum fromValue(String v) {
        return valueOf(v);
    }

}
