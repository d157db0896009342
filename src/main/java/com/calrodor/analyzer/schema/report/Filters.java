/*
 * Binds a report's filter list to XML as repeated filter child elements.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The filters of a report, written in list order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Filters", propOrder = {
    "filter"
})
public class Filters
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    protected List<Filter> filter;

    // Creates the list on first use and returns the live list, so callers add filters to it
    // directly; there is no setter.
    public List<Filter> getFilter() {
        if (filter == null) {
            filter = new ArrayList<Filter>();
        }
        return this.filter;
    }

}
