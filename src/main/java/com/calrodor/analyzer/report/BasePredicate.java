/*
 * Abstract base for level predicates: it holds the report level the predicate applies to and
 * leaves each subclass to dispatch itself to a FilterVisitor.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;

/**
 * For level predicates.
 * @see FilterVisitor for implementation
 */
public abstract class BasePredicate implements LevelVisitor {
    ReportLevel attribute;

    BasePredicate(ReportLevel reportLevel) {
        attribute = reportLevel;
    }


    public abstract void visit(FilterVisitor visitor);

    public ReportLevel getAttribute() {
        return attribute;
    }

}
