/*
 * Binds a link on attribute members to XML. The parameters are written as child elements in list
 * order, and the type and tooltip are attributes. Only getters exist, so the values come from
 * unmarshalling.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A hyperlink on an attribute's members: its kind, tooltip and parameters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Link", propOrder = {
    "linkParam"
})
public class Link
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    protected List<LinkParam> linkParam;
    @XmlAttribute
    protected LinkEnum type;
    @XmlAttribute
    protected String toolTip;

    // Creates the list on first use, so a link with no parameters gives an empty list rather than
    // null.
    public List<LinkParam> getLinkParam() {
        if (linkParam == null) {
            linkParam = new ArrayList<LinkParam>();
        }
        return this.linkParam;
    }

    // Null when the type attribute is absent from the XML.
    public LinkEnum getType() {
        return type;
    }

    public String getToolTip() {
        return toolTip;
    }

}
