/*
 * Filter predicate on a report level with an inclusive flag and at most one member operand,
 * dispatched to a FilterVisitor for translation.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Member;

import java.io.Serializable;
import java.util.List;

public class TimeAgoPredicate extends MemberPredicate implements Serializable {

	private static final long serialVersionUID = -6088323438509912906L;

	public TimeAgoPredicate(ReportLevel level, boolean inclusive, List<Member> operandList, AttributeHelp attrHelp) {
		super(level, inclusive, operandList, attrHelp);
		// An empty operand list passes this check; only two or more operands are rejected.
		if (operandList.size() > 1) {
			throw new IllegalArgumentException("Time ago filter predicate can only contain one operand");
		}
	}

	@Override
	public void visit(FilterVisitor fvisitor) {
		fvisitor.visit(this);
	}
}
