/*
 * Lists the message kinds. With no XmlEnumValue, each constant is written under its own name;
 * fromValue uses valueOf, which throws IllegalArgumentException for an unknown name.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "MessageType")
@XmlEnum
public enum MessageType {

    SUCCESS,
    WARN,
    ERROR,
    EXCEPTION;

    public String value() {
        return name();
    }

    public static MessageType fromValue(String v) {
        return valueOf(v);
    }

}
