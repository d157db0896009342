/*
 * Joins two LevelVisitors into one, so a FilterVisitor handed this composite can reach both parts
 * through getFirst and getSecond.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;

import java.io.Serializable;

public class CompositeLevelVisitor implements LevelVisitor, Serializable {
	
	private static final long serialVersionUID = -3377176536176339180L;
	
	LevelVisitor first;
	LevelVisitor second;
	
	CompositeLevelVisitor(LevelVisitor first, LevelVisitor second) {
		this.first = first;
		this.second = second;
	}
	
	public void visit(FilterVisitor fvisitor) { 
		fvisitor.visit(this);
	}

	public LevelVisitor getFirst() {
		return first;
	}
	
	public LevelVisitor getSecond() {
		return second;
	}
}
