/*
 * Predicate that tests a report level against a list of members, as equal or not-equal according
 * to the flag, and carries the level's attribute help. ReportFilters builds it for EQUAL and
 * NOT_EQUAL predicates and for each selected member, and the time predicates in this package
 * extend it.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Member;

import java.io.Serializable;
import java.util.List;

/**
 * For level predicates.
 * @see FilterVisitor for implementation
 */
public class MemberPredicate extends BasePredicate implements Serializable {

    private static final long serialVersionUID = -2500404050153511950L;
    List<Member> members;
    boolean equal;
    AttributeHelp attributeHelp;

    /**
     * The constructor is package-private, so instances come only from code in this package, such
     * as ReportFilters and the subclasses.
     */
    MemberPredicate(ReportLevel reportLevel, boolean equal, List<Member> members, AttributeHelp attributeHelp) {
        super(reportLevel);
        this.equal = equal;
        this.attributeHelp = attributeHelp;
        this.members = members;
    }


    @Override
    public void visit(FilterVisitor visitor) {
        // Resolves to the FilterVisitor overload for MemberPredicate; subclasses override visit so
        // that the call resolves on their own static type.
        visitor.visit(this);
    }


    public boolean isEqual() {
        return equal;
    }

    public List<Member> getMembers() {
        return members;
    }

    /**
     * @return the attributeHelp
     */
    public AttributeHelp getAttributeHelp() {
        return attributeHelp;
    }

    /**
     * @param attributeHelp the attributeHelp to set
     */
    public void setAttributeHelp(AttributeHelp attributeHelp) {
        this.attributeHelp = attributeHelp;
    }

}
