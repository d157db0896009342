/*
 * Renders a tree of filter nodes into an MDX Filter(expression, condition) string by double
 * dispatch. visit(ReportLevel, LevelVisitor) opens the Filter, lets the root node call back into
 * this builder, and then closes it. Composite nodes and pairs recurse into both children, joining
 * them with AND or OR. An ElementWrapper negates its child, and a MemberPredicate emits a member
 * identity test. The count, between, after, contains and time-based node kinds throw
 * IllegalStateException, so only trees built from the supported kinds can be rendered. Nothing
 * clears the buffer, so a second top-level visit appends to the earlier text.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.AfterFilter;
import com.calrodor.analyzer.report.AfterPredicate;
import com.calrodor.analyzer.report.BetweenFilter;
import com.calrodor.analyzer.report.CompositeLevelVisitor;
import com.calrodor.analyzer.report.ContainsPredicate;
import com.calrodor.analyzer.report.CountElement;
import com.calrodor.analyzer.report.ElementPair;
import com.calrodor.analyzer.report.ElementWrapper;
import com.calrodor.analyzer.report.LevelVisitor;
import com.calrodor.analyzer.report.MemberPredicate;
import com.calrodor.analyzer.report.RelativeTimeFilter;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.TimeAgoFilter;
import com.calrodor.analyzer.report.TimeAgoPredicate;
import com.calrodor.analyzer.report.TimeAgoPredicate2;
import com.calrodor.analyzer.report.TimeRangeNextPredicate;

import java.io.Serializable;

public class FilterStringBuilder implements FilterVisitor, Serializable {
	private static final long serialVersionUID = -3007625009254428357L;
/**
   * Accumulates the filter expression being built.
   */
  StringBuffer buffer = new StringBuffer();

  /**
   * Set expression that is wrapped in the Filter.
   */
  String expression;

  public FilterStringBuilder(String expression) {
    this.expression = expression;
  }

  /**
   * Wraps the expression in a Filter whose condition is produced by visiting the given LevelVisitor.
   */
  public String visit(ReportLevel abstractElement, LevelVisitor levelVisitor) {
    buffer.append("Filter(");
    buffer.append(expression);
    buffer.append(",");
    // The root node calls back into one of the typed visit methods below, and those append the
    // condition between the comma and the closing parenthesis.
    levelVisitor.visit(this);
    buffer.append(")");
    return buffer.toString();
  }

  public void visit(CountElement countElement) {
    // This node kind is unsupported here; reaching it aborts rendering of the whole filter.
    throw new IllegalStateException();
  }

  /**
   * Each operand is parenthesised, so nested trees keep their grouping: children rendering A and B
   * give "(A) AND (B)".
   */
  public void visit(CompositeLevelVisitor and) {
    buffer.append("(");
    and.getFirst().visit(this);
    buffer.append(")");
    buffer.append(" AND ");
    buffer.append("(");
    and.getSecond().visit(this);
    buffer.append(")");
  }

  /**
   * Same shape as the AND case, for example "(A) OR (B)".
   */
  public void visit(ElementPair pair) {
    buffer.append("(");
    pair.getFirst().visit(this);
    buffer.append(")");
    buffer.append(" OR ");
    buffer.append("(");
    pair.getSecond().visit(this);
    buffer.append(")");
  }

  public void visit(MemberPredicate memberPredicate) {
    ReportLevel level = memberPredicate.getAttribute();
    // Only the first member of the predicate is compared. The form is "<current member> Is
    // <formula>", wrapped in "Not (...)" for inequality.
    if (!memberPredicate.isEqual()) {
      buffer.append(" Not (");
    }
    // Builds the current-member expression from the level and the last member of its hierarchy.
    buffer.append(MdxBuilder2.buildCurrentMemberExpr(level, level.getHierarchy().getLastMember()));
    buffer.append(" Is ");
    buffer.append(memberPredicate.getMembers().get(0).getFormula());
    if (!memberPredicate.isEqual()) {
      buffer.append(")");
    }
  }

  public void visit(BetweenFilter betweenFilter) {
    throw new IllegalStateException();
  }

  public void visit(AfterFilter afterFilter) {
    throw new IllegalStateException();
  }

  public void visit(AfterPredicate afterPredicate) {
    throw new IllegalStateException();
  }

  public void visit(ContainsPredicate containsPredicate) {
    throw new IllegalStateException();
  }

  public void visit(TimeAgoPredicate timeAgoPredicate) {
    throw new IllegalStateException();
  }

  public void visit(RelativeTimeFilter relativeTime) {
    throw new IllegalStateException();
  }

  public void visit(TimeRangeNextPredicate nextPredicate) {
    throw new IllegalStateException();
  }

  public void visit(TimeAgoFilter timeFilter) {
    throw new IllegalStateException();
  }

  public void visit(TimeAgoPredicate2 timeAgoPredicate) {
    throw new IllegalStateException();
  }

  public void visit(ElementWrapper elementWrapper) {
    // Negates whatever the wrapped node renders; around an equality MemberPredicate this gives "
    // Not (<member> Is <formula>)".
    buffer.append(" Not (");
    elementWrapper.getWrapped().visit(this);
    buffer.append(")");
  }
}
