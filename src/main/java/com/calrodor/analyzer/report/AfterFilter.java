/*
 * Defines a filter predicate that always includes, takes exactly one member operand, and hands
 * itself to the FilterVisitor overload for its own type.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Member;

import java.io.Serializable;
import java.util.List;

public class AfterFilter extends MemberPredicate implements Serializable {

	private static final long serialVersionUID = -4251223994975862044L;

	AfterFilter(ReportLevel level, List<Member> items, AttributeHelp sort){
		super(level, true, items,sort);
		// The size is checked after the superclass stores the operands, so an empty list or two or
		// more members throw.
		if (items.size() != 1)
			throw new IllegalArgumentException("'After' filter predicate must contain one member operands.");
	}

	@Override
	public void visit(FilterVisitor visitor) {
		visitor.visit(this);
	}
}
