/*
 * Builds and registers the calculated members that aggregate a measure over a dimension or over
 * single members, and returns the names that report MDX then refers to. Each method derives a
 * qualified name and checks the context for an existing definition under it. Only when none exists
 * does it add one whose expression is the aggregate function applied to a member set, so repeated
 * calls share one definition. The measure kind and the dimension's position in the context are
 * stored with each definition. MeasureSetBuilder calls the first two methods while assembling a
 * measure set, and the per-member variant gets its set from MemberSetBuilder.
 */
package com.calrodor.analyzer.report.mdx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportContext.TotalMode;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.mdx.CalcMeasureOrder.MeasureKind;
import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;

import mondrian.olap.Member;

public class CalcMemberFactory implements Serializable {
  
  private static final long serialVersionUID = -7916812232526044407L;

  /**
   * Returns the name of the calculated member that aggregates the whole dimension. For example,
   * with MAX and no descendants the stored expression is "Max(" plus the dimension's member set
   * name plus ")".
   */
  static String createMeasureMember( ReportContext context, ReportDimension dimension, 
      boolean useDescendants, AggregateType aggregateType ) {
    MeasureKind calcMbrType = null;
    // A shared (slicer) zone gets the slicer kind, whatever the aggregate type.
    if (context.getRequest().getSharedZones().containsKey( dimension.getName() )) {
      calcMbrType = MeasureKind.SLICER_FILTER_CALC_MEMBER;
    } else if ((aggregateType == AggregateType.SUM) || (aggregateType == AggregateType.AGG)) {
      calcMbrType = MeasureKind.SUMAGG_CALC_MEMBER;
    } else {
      calcMbrType = MeasureKind.MINMAXCNTAVG_CALC_MEMBER;
    }

    String memberMeasure;
    // The total mode only selects how the name is qualified; the expression built below does not
    // depend on it.
    if ( context.getTotalMode() == TotalMode.EXISTS )
    {
      memberMeasure = MdxBuilder2.buildQualifiedCtxMember( dimension.getName(), useDescendants, aggregateType );
    }
    else
    {
      memberMeasure = MdxBuilder2.buildQualifiedTotalMember( dimension.getName(), useDescendants, aggregateType );
    }

    // An existing definition means an earlier call built this exact name, so it is returned as is,
    // without recomputing kind or depth.
    if ( context.getMemberDefinition( memberMeasure ) != null )
    {
      return memberMeasure;
    }
    int targetDepth = dimension.getPosition( context );

    StringBuffer aggExprBuf = new StringBuffer();
    aggExprBuf.append( aggregateType.mdx ).append("(");
    String members;
    if ( useDescendants ) {
      members = MdxBuilder2.buildMembersSet( dimension, aggregateType );
    } else {
      members = MdxBuilder2.buildMembersSetName( dimension, false );
      ReportDimension primary = context.getRequest().getMeasureZone();
      // For AGG without descendants, the set collapses to the braced all member when all of these
      // hold: the dimension is enabled, it has an all member, the report is not auto-updating, and
      // either no measure zone exists or the measure zone sits at a lower position than this
      // dimension.
      if ( ( aggregateType == AggregateType.AGG ) 
          && dimension.isEnabled() 
          && ( dimension.getAllMemberName() != null )
          && !context.getReport().isAutoUpdate() 
          && ( 
              primary == null
              || primary.getPosition( context ) < targetDepth
              ) ) {
        members = MdxBuilder2.wrapInBraces( dimension.getAllMemberName() );
      }
    }
    aggExprBuf.append( members );
    aggExprBuf.append( ")" );
    context.addMemberDefinition( memberMeasure, aggExprBuf.toString(), null, calcMbrType, targetDepth );
    return memberMeasure;
  }

  /**
   * Works like createMeasureMember, but the name is qualified by the member's unique name rather
   * than the dimension name, and the set covers only that member's part of the dimension.
   */
  static String createMemberMeasure( ReportContext context, ReportDimension dimension, ReportLevel filterMember, 
      Member member, boolean useDescendants, AggregateType aggregateType ) 
  {
    // Add a calc memberName for this member
    MeasureKind calcMbrType = null;
    if (context.getRequest().getSharedZones().containsKey( dimension.getName() )) {
      calcMbrType = MeasureKind.SLICER_FILTER_CALC_MEMBER;
    } else if ((aggregateType == AggregateType.SUM) || (aggregateType == AggregateType.AGG)) {
      calcMbrType = MeasureKind.SUMAGG_CALC_MEMBER;
    } else {
      calcMbrType = MeasureKind.MINMAXCNTAVG_CALC_MEMBER;
    }

    String memberMeasure;
    if ( context.getTotalMode() == TotalMode.EXISTS )
    {
      memberMeasure = MdxBuilder2.buildQualifiedCtxMember( member.getUniqueName(), useDescendants, aggregateType );
    }
    else
    {
      memberMeasure = MdxBuilder2.buildQualifiedTotalMember( member.getUniqueName(), useDescendants, aggregateType );
    }

    if ( context.getMemberDefinition( memberMeasure ) != null )
    {
      return memberMeasure;
    }
    int targetDepth = dimension.getPosition( context );

    StringBuffer aggExprBuf = new StringBuffer();
    aggExprBuf.append( aggregateType.mdx ).append("(");

    String setFilter;
    if ( useDescendants )
    {
      StringBuffer filterExpr = new StringBuffer();
      filterExpr.append( "Descendants(" );
      filterExpr.append( member.getUniqueName() );
      filterExpr.append( "," );
      // Descendants runs from the member down to the name of the dimension's last member, giving
      // for SUM "Sum(Descendants(<member>,<last>))".
      filterExpr.append( dimension.getLastMember().getName() ); 
      filterExpr.append( ")" );

      setFilter = filterExpr.toString();
      // For AGG the Descendants text is discarded and the braced member itself is aggregated.
      if ( aggregateType == AggregateType.AGG ) {
        setFilter = MdxBuilder2.wrapInBraces( member.getUniqueName() );
      }
    }
    else
    {
      // Without descendants, MemberSetBuilder supplies the set and may filter the dimension's
      // member set instead of taking descendants. AGG on an enabled dimension outside auto-update
      // again replaces that set with the braced member.
      setFilter = MemberSetBuilder.buildSetExpression( member, filterMember, dimension, context );
      if ( ( aggregateType == AggregateType.AGG ) && dimension.isEnabled()
          && !context.getReport().isAutoUpdate() ) {
        setFilter = MdxBuilder2.wrapInBraces( member.getUniqueName() );
      }
    }
    aggExprBuf.append( setFilter );
    aggExprBuf.append( ")" );

    context.addMemberDefinition( memberMeasure, aggExprBuf.toString(), null, calcMbrType, targetDepth );
    return memberMeasure;
  }

  /**
   * Registers the dimension's default member name as the expression of a calculated member named
   * after the dimension. This happens once per name and with no depth argument, and the method
   * returns that name.
   */
  static String createDefaultMember( ReportContext context, ReportDimension dimension ) {
    String defaultName = MdxBuilder2.buildDefaultMemberPath( dimension.getName() );
    if ( context.getMemberDefinition( defaultName ) == null )
    {
      context.addMemberDefinition( defaultName, dimension.getDefaultMemberName(), null, 
          MeasureKind.DEFAULT_CALC_MEMBER );
    }    
    return defaultName;
  }

  /**
   * Defines the aggregate calculated members for a dimension: one per member of the level
   * when the level belongs to the dimension, otherwise a single one for the dimension.
   *
   * @param context The report context
   * @param dimension The dimension being aggregated
   * @param level The level whose members get their own calculated member, may be null
   * @param aggType Aggregation for the member calculator
   * @return The names of the calculated members
   */
  static List<String> createMeasureMembers( ReportContext context, ReportDimension dimension, ReportLevel level, 
      List<ReportDimension> leadingDimensions, List<ReportDimension> trailingDimensions, boolean isDescendants,
      AggregateType aggType )
  {
    // Unlike the two methods above, the kind here ignores shared zones and depends only on whether
    // the aggregate is SUM or AGG.
    MeasureKind calcMbrType = null;
    if ((aggType == AggregateType.SUM) || (aggType == AggregateType.AGG)) {
      calcMbrType = MeasureKind.SUMAGG_CALC_MEMBER;
    } else {
      calcMbrType = MeasureKind.MINMAXCNTAVG_CALC_MEMBER;
    }

    List<String> rtn = new ArrayList<String>();    
    int targetDepth = dimension.getPosition( context );
    // Per-member definitions need the level's hierarchy to be this very dimension object, compared
    // by identity. A null level, or one from another dimension, falls to the single dimension-wide
    // member.
    if ( ( level != null ) && ( level.getHierarchy() == dimension ) ) 
    {
      for ( Member member : level.getMembers() ) {
        // Both branches always use total-member names, whatever the total mode. Each name joins
        // the result even when its definition already exists, so the list follows the order of
        // level.getMembers().
        String memberMeasure = MdxBuilder2.buildQualifiedTotalMember(member.getUniqueName(), isDescendants, aggType);
        rtn.add(memberMeasure);
        if ( context.getMemberDefinition( memberMeasure ) == null )
        {
          StringBuffer aggExprBuf = new StringBuffer(aggType.mdx);
          aggExprBuf.append("(").
            append( MdxBuilder2.buildCrossJoinWithAll( context, leadingDimensions, member, trailingDimensions, isDescendants, aggType ) ).
            append(")");
          context.addMemberDefinition( memberMeasure, aggExprBuf.toString(), null, calcMbrType, targetDepth );
        }
      }
    } 
    else 
    {
      String memberMeasure = MdxBuilder2.buildQualifiedTotalMember( dimension.getName(), isDescendants, aggType );
      rtn.add(memberMeasure);
      if ( context.getMemberDefinition( memberMeasure ) == null )
      {
        StringBuffer aggExprBuf = new StringBuffer(aggType.mdx);
        // A null member is passed here, where the per-member branch passes each level member, with
        // the same leading and trailing dimensions.
        aggExprBuf.append("(").
          append( MdxBuilder2.buildCrossJoinWithAll( context, leadingDimensions, null, trailingDimensions, isDescendants, aggType ) ).
          append(")");
        context.addMemberDefinition( memberMeasure, aggExprBuf.toString(), null, calcMbrType, targetDepth );
      }
    }
    return rtn;
  }  
}
