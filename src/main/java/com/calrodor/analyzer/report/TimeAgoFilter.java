package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Member;

import java.io.Serializable;
import java.util.List;

public class TimeAgoFilter extends MemberPredicate implements Serializable {

	private static final long serialVersionUID = -938273743344997969L;

	/**
	 * Defines an include or exclude filter predicate that accepts at most one member operand and
	 * hands itself to the FilterVisitor overload for its own type.
	 */
	public TimeAgoFilter(ReportLevel level, boolean isInclude, List<Member> items, AttributeHelp sort) {
		super(level,isInclude,items,sort);
		// An empty list passes this check; only two or more operands are rejected.
		if (items.size() > 1)
			throw new IllegalArgumentException("Time ago filter predicate can only contain one operand");
	}
	
	@Override
	public void visit(FilterVisitor visitor) {
		visitor.visit(this);		
	}
}
