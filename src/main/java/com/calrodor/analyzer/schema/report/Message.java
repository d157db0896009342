/*
 * Binds a message for the client to XML. Server code builds it through setters, and only
 * selectionItems has a getter. Elements come in propOrder, details then selectionItems; every
 * other field is an attribute, and unmarshalling skips any attribute that is not present.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A status message for the client, written as the root element message. details is an element
 * because it may carry HTML; the rest are attributes, null when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Message", propOrder = {
    "details",
    "selectionItems"
})
public class Message
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Has no attribute annotation, so it is written as element text, where markup is escaped
    // instead of being limited to attribute syntax.
    protected String details;
    protected SelectionItems selectionItems;
    @XmlAttribute
    protected MessageType type;
    @XmlAttribute
    protected String id;
    @XmlAttribute
    protected String ticket;
    // cols and rows are Integer rather than int, so leaving them null omits the attribute; an int
    // would always be written, as 0 when unset.
    @XmlAttribute
    protected Integer cols;
    @XmlAttribute
    protected Integer rows;
    // Left null, it adds no truncate attribute.
    @XmlAttribute
    protected TruncateType truncate;

    public void setDetails(String value) {
        this.details = value;
    }

    public SelectionItems getSelectionItems() {
        return selectionItems;
    }

    public void setSelectionItems(SelectionItems value) {
        this.selectionItems = value;
    }

    public void setType(MessageType value) {
        this.type = value;
    }

    public void setId(String value) {
        this.id = value;
    }

    public void setTicket(String value) {
        this.ticket = value;
    }

    public void setCols(Integer value) {
        this.cols = value;
    }

    public void setRows(Integer value) {
        this.rows = value;
    }

    public void setTruncate(TruncateType value) {
        this.truncate = value;
    }

}
