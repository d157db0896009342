/*
 * Turns a filter into an MDX set built from the formulas of the members it selects, or reports
 * that it cannot. toMdx records the level being filtered, lets the filter call back into the visit
 * overloads, then reads the state they left. Any visit that sets unsupported makes the result
 * null; otherwise the collected formulas are joined into a braced list. Only equality member
 * predicates on the filtered column, and pairs of such filters, contribute formulas; every other
 * filter type is unsupported.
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
import com.calrodor.analyzer.schema.report.Member;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FormulaVisitor implements FilterVisitor, Serializable {
  
  private static final long serialVersionUID = 2827107521905325605L;
  
  /************************************
   * Defaults
   ***********************************/
  
  List<String> formulas = new ArrayList<String>();
  /**
   * Level whose column the filter must target. toMdx sets it before visiting, so the callbacks
   * read it only during a toMdx call.
   */
  ReportLevel currentMeasure;
  boolean unsupported = false;
  
  /************************************
   * Main method
   ***********************************/
  
  public String toMdx( ReportLevel filterMember, LevelVisitor filter ) {
    // formulas and unsupported are not cleared here, so a second call on the same instance starts
    // with what the first one left.
    currentMeasure = filterMember;
    filter.visit( this );
    if ( unsupported ) {
      return null;
    } else if ( formulas.isEmpty() ) {
      return MdxBuilder2.buildMissingMemberExpr( filterMember );
    }
    // Formulas "f1" and "f2" give "{f1,f2}".
    StringBuffer formulaSet = new StringBuffer();
    formulaSet.append( "{" );
    boolean first = true;
    for ( String formula : formulas ) {
      if (!first) {
        formulaSet.append( "," );
      }
      formulaSet.append( formula );
      first = false;
    }
    formulaSet.append( "}" );
    return formulaSet.toString();
  }
  
  public String visit( ReportLevel filterMember, LevelVisitor filter ) {
    return toMdx( filterMember, filter );
  }
  
  /************************************
   * Filter cases
   ***********************************/
  
  @Override
  public void visit( CompositeLevelVisitor composite ) {
    // Composites are not expanded, so any nested structure other than a pair is unsupported.
    unsupported = true;
  }

  @Override
  public void visit( ElementPair pair ) {
    // Both sides visit into the same state. Their formulas are concatenated in order, and either
    // side can make the whole pair unsupported.
    pair.getFirst().visit( this );
    pair.getSecond().visit( this );
  }

  @Override
  public void visit( MemberPredicate predicate ) {
    if ( !predicate.isEqual() ) {
      unsupported = true;
    } else if ( predicate.getAttribute().getColumnIndex() != currentMeasure.getColumnIndex() ) {
      unsupported = true;
    } else {
      for ( Member member : predicate.getMembers() ) {
        // A member without a formula ends the loop. Formulas added before it stay in the list, but
        // toMdx returns null anyway.
        if ( member.getFormula() == null ) {
          unsupported = true;
          break;
        }
        formulas.add( member.getFormula() );
      }
    }
  }

  @Override
  public void visit( BetweenFilter between ) {
    unsupported = true;
  }

  @Override
  public void visit( AfterFilter after ) {
    unsupported = true;
  }

  @Override
  public void visit( AfterPredicate after ) {
    unsupported = true;
  }

  @Override
  public void visit( ContainsPredicate contains ) {
    unsupported = true;
  }

  @Override
  public void visit( TimeAgoPredicate timeAgo ) {
    unsupported = true;
  }

  @Override
  public void visit( RelativeTimeFilter timeAgo ) {
    unsupported = true;
  }

  @Override
  public void visit( TimeRangeNextPredicate timeAgo ) {
    unsupported = true;
  }

  @Override
  public void visit( TimeAgoFilter timeAgo ) {
    unsupported = true;
  }
  
  @Override
  public void visit( TimeAgoPredicate2 timeAgo ) {
    unsupported = true;
  }

  @Override
  public void visit( CountElement measure ) {
    unsupported = true;
  }

  @Override
  public void visit( ElementWrapper wrapper ) {
    unsupported = true;
  }
}
