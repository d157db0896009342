/*
 * Filter predicate over a report level that takes exactly one member operand and hands itself to a
 * FilterVisitor for translation.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Member;

import java.io.Serializable;
import java.util.List;

public class AfterPredicate extends MemberPredicate implements Serializable {

	private static final long serialVersionUID = -1947364605293191903L;

	AfterPredicate(ReportLevel reportLevel, List<Member> members, AttributeHelp attrHelp) {		
		super(reportLevel, true, members, attrHelp);
		// The count is checked after the superclass constructor has run, so a list with zero or
		// several members fails here.
		if (members.size() != 1) {
			throw new IllegalArgumentException("'After' filter predicate must contain one member operands.");
		}
	}
	
	public void visit(FilterVisitor fvisitor) {
		fvisitor.visit(this);		
	}
}
