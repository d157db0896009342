/*
 * Lists the allowed attribute kinds, mapped to and from XML by exact constant name.
 */
package com.calrodor.analyzer.schema;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "AttributeTypeEnum")
@XmlEnum
public enum AttributeTypeEnum
{

    ATTRIBUTE,
    TIME_CYCLICAL,
    TIME_YEAR,
    TIME_QUARTER,
    TIME_MONTH,
    TIME_WEEK,
    TIME_DATE;

    public String value() {
        return name();
    }

    public static AttributeTypeEnum fromValue(String v) {
        // Unknown or differently cased text throws IllegalArgumentException; null throws
        // NullPointerException.
        return valueOf(v);
    }

}
