/*
 * Binds a static filter selection to XML as repeated item elements, each holding a member unique
 * name.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The member unique names of a static filter selection, written in list order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StaticSelection", propOrder = {
    "item"
})
public class StaticSelection
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    protected List<String> item;

    // Creates the list on first use and returns the live list, so callers add unique names to it
    // directly; there is no setter.
    public List<String> getItem() {
        if (item == null) {
            item = new ArrayList<String>();
        }
        return this.item;
    }

}
