package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A time range of reports from older versions: item1 and item2 are member unique names; item2 is
 * used only for BETWEEN. ReportUpgrader turns it into a predicate.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RangeTimeSelection")
public class RangeTimeSelection
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    @XmlAttribute
    protected String item1;
    @XmlAttribute
    protected String item2;
    @XmlAttribute
    protected RangeType type;

    public String getItem1() {
        return item1;
    }

    public String getItem2() {
        return item2;
    }

    public RangeType getType() {
        return type;
    }

}
