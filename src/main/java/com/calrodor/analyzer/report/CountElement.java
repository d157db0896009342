/*
 * A predicate holding a report level and an integer count; visit double-dispatches it to the
 * FilterVisitor overload for CountElement, which reads the count through getCount.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;

import java.io.Serializable;

public class CountElement extends BasePredicate implements Serializable {

    private static final long serialVersionUID = -7835296773972897949L;

    private int count;

    public CountElement( ReportLevel rptLevel, int count ) {
        super( rptLevel );
        this.count = count;
    }

    @Override
    public void visit( FilterVisitor visitor ) {
        visitor.visit( this );
    }

    public int getCount() {
        return count;
    }
}
