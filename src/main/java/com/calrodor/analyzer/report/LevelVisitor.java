/*
 * Double-dispatch hook: each implementer passes itself to FilterVisitor's matching overload.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.FilterVisitor;

public interface LevelVisitor {
	void visit(FilterVisitor fvisitor);
}
