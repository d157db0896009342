package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Reports related to a report. No content is read or written by this code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RelatedReports")
public class RelatedReports
    implements Serializable
{

    private final static long serialVersionUID = 1L;

}
