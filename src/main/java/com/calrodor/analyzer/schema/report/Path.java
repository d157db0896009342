/*
 * Binds a saved report's repository location to XML as two string attributes.
 * CommonStorageAttributes holds it as its path element.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Repository location of a saved report: folder and file name, both null when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Path")
public class Path
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    @XmlAttribute
    protected String folder;
    @XmlAttribute
    protected String name;

    public String getFolder() {
        return folder;
    }

    /**
     * Stores the value as given, with no check on format or null.
     */
    public void setFolder(String value) {
        this.folder = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

}
