package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * One link parameter. A value in braces, such as "{Year}", names a level.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LinkParam")
public class LinkParam
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    @XmlAttribute
    protected String value;

    public String getValue() {
        return value;
    }

}
