/*
 * Holds two LevelVisitor nodes as one node; visit hands only this pair to the FilterVisitor, which
 * reaches both halves through getFirst and getSecond if it needs them.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;

import java.io.Serializable;

public class ElementPair implements LevelVisitor, Serializable {

    private static final long serialVersionUID = -6347221601309552646L;

    LevelVisitor first;

    LevelVisitor second;

    ElementPair( LevelVisitor first, LevelVisitor second ) {
        this.first = first;
        this.second = second;
    }

    public void visit( FilterVisitor visitor ) {
        visitor.visit( this );
    }

    public LevelVisitor getFirst() {
        return first;
    }

    public LevelVisitor getSecond() {
        return second;
    }
}
