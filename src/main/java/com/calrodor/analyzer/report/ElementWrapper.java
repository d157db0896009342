/*
 * Wraps one LevelVisitor node; visit passes the wrapper, not the wrapped node, to the
 * FilterVisitor, which reaches the inner node through getWrapped.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;

import java.io.Serializable;

public class ElementWrapper implements LevelVisitor, Serializable {

    private static final long serialVersionUID = 3295706422771508752L;
    LevelVisitor wrapped;

    ElementWrapper( LevelVisitor wrapped ) {
        this.wrapped = wrapped;
    }

    public void visit( FilterVisitor visitor ) {
        visitor.visit( this );
    }

    public LevelVisitor getWrapped() {
        return wrapped;
    }
}
