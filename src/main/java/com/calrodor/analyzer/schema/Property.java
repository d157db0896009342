/*
 * Binds a level property to XML, with name and description written as attributes because field
 * access maps each annotated field directly. The class has only setters, so code fills it before
 * it is marshalled out.
 */
package com.calrodor.analyzer.schema;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A level property listed in the field help: its name and description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Property")
public class Property implements Serializable {
    private static final long serialVersionUID = 1L;

    @XmlAttribute
    protected String name;

    @XmlAttribute
    protected String description;

    public void setName(String value) {
        this.name = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }
}
