/*
 * Declares the callbacks a filter renderer implements. One entry method takes the root level and
 * its LevelVisitor and returns the finished text. Each node kind has a void callback, which the
 * nodes invoke on the visitor, so output builds up in the implementation's own state.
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

public interface FilterVisitor {
  /**
   * Entry point: returns the complete rendered filter after the level visitor has dispatched back
   * into the typed callbacks.
   */
  String visit(ReportLevel abstractElement, LevelVisitor levelVisitor);

  /**
   * Conjunction of two child nodes; implementations are expected to visit both children.
   */
  void visit(CompositeLevelVisitor and);

  /**
   * Disjunction of two child nodes.
   */
  void visit(ElementPair pair);

  void visit(MemberPredicate memberPredicate);

  void visit(BetweenFilter betweenFilter);

  void visit(AfterFilter afterFilter);

  void visit(AfterPredicate afterPredicate);

  void visit(ContainsPredicate containsPredicate);

  void visit(CountElement countElement);

  void visit(TimeAgoPredicate timeAgoPredicate);

  void visit(RelativeTimeFilter relativeTime);

  void visit(TimeAgoFilter timeFilter);

  void visit(TimeRangeNextPredicate nextPredicate);

  void visit(TimeAgoPredicate2 timeAgoPredicate);

  /**
   * Wrapper around a single node; FilterStringBuilder treats it as a negation of that node.
   */
  void visit(ElementWrapper elementWrapper);
}
