/*
 * Binds time filters to XML as repeated filter elements, the same shape as Filters, so the same
 * Filter objects can be moved from one list to the other.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Time filters of reports from older versions; ReportUpgrader moves them into Filters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TimeFilters", propOrder = {
    "filter"
})
public class TimeFilters
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    protected List<Filter> filter;

    // Creates the list on first use, so an old report with no time filters gives an empty list.
    public List<Filter> getFilter() {
        if (filter == null) {
            filter = new ArrayList<Filter>();
        }
        return this.filter;
    }

}
