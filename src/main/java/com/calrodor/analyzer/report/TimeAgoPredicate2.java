/*
 * Member predicate limited to at most one operand member; ReportFilters builds it for TIME_YAGO
 * with equal set to true.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Member;

import java.io.Serializable;
import java.util.List;

public class TimeAgoPredicate2 extends MemberPredicate implements Serializable {
    private static final long serialVersionUID = -223372805585191058L;


    public TimeAgoPredicate2(ReportLevel reportLevel, boolean equal, List<Member> members, AttributeHelp attributeHelp) {
        super(reportLevel, equal, members, attributeHelp);
        // The size check runs after super, so a null list throws NullPointerException and an empty
        // list is accepted.
        if (members.size() > 1) {
            throw new IllegalArgumentException("Time ago filter predicate can only contain one operand");
        }
    }

    @Override
    public void visit(FilterVisitor visitor) {
        // Overriding visit makes the call resolve on the static type TimeAgoPredicate2 rather than
        // on MemberPredicate.
        visitor.visit(this);

    }

}
