/*
 * Declares a lookup of member names for a qualified attribute within a report.
 */
package com.calrodor.analyzer.service;

import com.calrodor.analyzer.schema.report.Report;

import java.util.Collection;

public interface MemberLookup {
	Collection<String> getMemberNames(Report report, String qualifiedAttributeName[]);
}
