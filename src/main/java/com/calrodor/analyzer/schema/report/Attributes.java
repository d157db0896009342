/*
 * Binds one axis's attribute list to XML as repeated attribute child elements.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The attributes of one report axis, written in list order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Attributes", propOrder = {
    "attribute"
})
public class Attributes
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    protected List<Attribute> attribute;

    // Creates the list on first use, so callers never see null. It returns the live list, so
    // adding to it is how attributes are added, since there is no setter.
    public List<Attribute> getAttribute() {
        if (attribute == null) {
            attribute = new ArrayList<Attribute>();
        }
        return this.attribute;
    }

}
