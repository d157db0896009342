/*
 * Predicate that tests a report level against a list of text expressions, as contains or
 * not-contains depending on the flag; visit hands it to the FilterVisitor overload for this type.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;

import java.io.Serializable;
import java.util.List;

/**
 * For level predicates.
 * @see FilterVisitor for implementation
 */
public class ContainsPredicate extends BasePredicate implements Serializable {

    private static final long serialVersionUID = -659745557996724997L;
    List<String> expressions;
    /**
     * The constructor does not set this, so it stays null until setInfo is called.
     */
    AttributeInfo info;
    boolean contains;

    ContainsPredicate(ReportLevel reportLevel, boolean contains, List<String> containsExpression) {
        super(reportLevel);
        this.contains = contains;
        // The list reference is stored as given, so later changes the caller makes to it are seen
        // here.
        expressions = containsExpression;
    }


    @Override
    public void visit(FilterVisitor visitor) {
        visitor.visit(this);

    }


    public boolean isContains() {
        return contains;
    }

    public List<String> getContainsExpression() {
        return expressions;
    }

    /**
     * @return the info
     */
    public AttributeInfo getInfo() {
        return info;
    }

    /**
     * @param info the info to set
     */
    public void setInfo(AttributeInfo info) {
        this.info = info;
    }

}
