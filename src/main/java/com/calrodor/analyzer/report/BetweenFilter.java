/*
 * Defines a filter predicate that always includes, takes exactly two member operands, and hands
 * itself to the FilterVisitor overload for its own type.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Member;

import java.io.Serializable;
import java.util.List;

public class BetweenFilter extends MemberPredicate implements Serializable {

	private static final long serialVersionUID = 1044365086856688193L;

	BetweenFilter(ReportLevel level, List<Member> items, AttributeHelp sort){
		super(level, true, items,sort);
		// The size is checked after the superclass stores the operands, so one member or three
		// members both throw.
		if (items.size() != 2)
			throw new IllegalArgumentException("Between filter predicate must contain two members operands.");
	}

	@Override
	public void visit(FilterVisitor visitor) {
		visitor.visit(this);
	}
}
