/*
 * Builds the MDX set of aggregate calculated measures for the non-measure dimensions of one axis.
 * Dimensions before the one holding the filter level are deferred. That dimension gets one
 * calculated member per filter member, unless the filter level is its default member. Every later
 * dimension, or every dimension when there is no filter level, gets a single dimension-wide
 * calculated member. joinSets cross joins the collected parts and, when dimensions were deferred,
 * puts a Generate over the sorted axis of those dimensions in front.
 */
package com.calrodor.analyzer.report.mdx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportDimensionSet;
import com.calrodor.analyzer.report.ReportDimensionSet.Placement;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;

import mondrian.olap.Member;

public class MeasureSetBuilder extends BaseReportCalc implements Serializable {
  
  private static final long serialVersionUID = -2356647327804400886L;
  
  /**
   * Starts true only when there is no filter level. addMember turns it on once the filter level's
   * dimension is reached, and nothing turns it off.
   */
  boolean useAllMembers = false;
  
  ReportLevel filterMember;
  AggregateType aggregateType;
  boolean useDescendants; 
  /**
   * Braced sets collected in dimension order, which joinSets later cross joins.
   */
  List<String> setParts = new ArrayList<String>();
  
  MeasureSetBuilder( ReportContext context, ReportDimensionSet cube, AggregateType aggregateType, 
      ReportLevel filterMember, boolean useDescendants ) {
    super(context, cube);
    this.filterMember = filterMember;
    if (filterMember == null) {
      useAllMembers = true;
    }
    this.aggregateType = aggregateType;
    this.useDescendants = useDescendants;
  }

  
  /************************************
   * Build Method
   ***********************************/
  
  @Override
  public String buildExpression() {
    for (ReportDimension dimension : dimensions) {
      if (!dimension.isMeasures()) {
        addMember(dimension);
      }
    }
    return joinSets();
  }
  
  /************************************
   * Sub-routines
   ***********************************/
  
  void addCalcMember(ReportContext context, ReportDimension dimension) {
    String memberMeasure = CalcMemberFactory.createMeasureMember( context, dimension, useDescendants, aggregateType );
    setParts.add( MdxBuilder2.wrapInBraces( memberMeasure ) );
  }
  
  void addMemberList(ReportContext context, ReportDimension dimension) {
    StringBuffer setExpr = new StringBuffer();
    setExpr.append( "{" );
    boolean isFirstCol = true;
    for ( Member member : filterMember.getMembers() )
    {
      String memberMeasure = CalcMemberFactory.createMemberMeasure( context, dimension, filterMember, member, useDescendants, aggregateType );
      if ( !isFirstCol )
      {
        setExpr.append( "," );
      }
      setExpr.append( memberMeasure );
      isFirstCol = false;
    }
    setExpr.append( "}" );
    setParts.add( setExpr.toString() );
  }
  
  final void addMember(ReportDimension dimension) {
    if (useAllMembers) {
      addCalcMember(context, dimension);
    } else if ((filterMember != null) && (dimension.getMember( filterMember.getName() ) != null) ) {
      useAllMembers = true;
      // A filter level that is, by identity, the dimension's default member is deferred like the
      // leading dimensions instead of producing per-member measures.
      if ( filterMember == dimension.getDefaultMember() )
      {
        pendingDims.add(dimension);
      }
      else
      {
        addMemberList(context, dimension);
      }
    } else {
      pendingDims.add(dimension);
    }
  }

  String joinSets() {
    // Example: for dimensions A, B and C with the filter level in B (not its default), A is
    // deferred, B adds {m1,m2} and C adds {c}. The result is CrossJoin(<Generate over the sorted
    // axis for A>, <cross join of {m1,m2} and {c}>).
    String resultSet = MdxBuilder2.buildCrossJoin( setParts, true );

    // Apply sorting, if necessary.
    if ( !pendingDims.isEmpty() )
    {
      String set = null;
      // Any placement other than ROW uses the sorted column axis.
      if ( cube.getPlacement() == Placement.ROW )
      {
        set = MdxBuilder2.buildGenerateExpr( MdxConstants.sortedRowAxis, pendingDims, true );
      }
      else
      {
        set = MdxBuilder2.buildGenerateExpr( MdxConstants.sortedColAxis, pendingDims, true );
      }

      StringBuffer xjoin = new StringBuffer();
      xjoin.append( "CrossJoin(" );
      xjoin.append( set );
      xjoin.append( "," );
      xjoin.append( resultSet );
      xjoin.append( ")" );
      resultSet = xjoin.toString();
    }
    return resultSet;
  }
}
