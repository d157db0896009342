/*
 * Binds a saved report's storage metadata to XML. The path is written as a child element, since
 * propOrder lists it and it carries no attribute annotation. The other five fields are attributes,
 * and each setter stores its value exactly as given, null included.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Storage metadata of a saved report: its path, description, and who created and last updated it
 * when. All values are null when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommonStorageAttributes", propOrder = {
    "path"
})
public class CommonStorageAttributes
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // A nested Path object holding the folder and file name, unlike the plain string attributes
    // below.
    protected Path path;
    @XmlAttribute
    protected String description;
    @XmlAttribute
    protected String createdBy;
    // DateUtil.toXmlTime produces values of this type in the JVM default zone.
    @XmlAttribute
    protected XMLGregorianCalendar created;
    @XmlAttribute
    protected String updatedBy;
    // The last-update time is stored in the field named update and read through getUpdate. It is a
    // separate field from updatedBy.
    @XmlAttribute
    protected XMLGregorianCalendar update;

    public Path getPath() {
        return path;
    }

    public void setPath(Path value) {
        this.path = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String value) {
        this.createdBy = value;
    }

    public XMLGregorianCalendar getCreated() {
        return created;
    }

    public void setCreated(XMLGregorianCalendar value) {
        this.created = value;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String value) {
        this.updatedBy = value;
    }

    public XMLGregorianCalendar getUpdate() {
        return update;
    }

    public void setUpdate(XMLGregorianCalendar value) {
        this.update = value;
    }

}
