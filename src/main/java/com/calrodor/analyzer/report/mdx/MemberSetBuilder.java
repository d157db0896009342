package com.calrodor.analyzer.report.mdx;

import java.io.Serializable;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.ReportModel;

import mondrian.olap.Member;

public class MemberSetBuilder implements Serializable {

  private static final long serialVersionUID = -7336051284368954796L;

  /**
   * Builds the set expression for a member: Descendants of the member down to the
   * dimension's last level, unless a deeper level of the dimension shows totals and
   * has a filter with predicates, in which case the dimension's member set is filtered
   * by the member instead.
   */
  static String buildSetExpression( Member member, ReportLevel level, ReportDimension dimension, ReportContext context )
  {
    boolean unbrokenHierarchy = true;
    for ( ReportLevel filterAttr : dimension.getMembers() 
        ) {
      // Only a level to the right of the given one (higher column index) that shows totals and has
      // filter predicates breaks the hierarchy. In that case plain Descendants would not apply
      // that level's filter.
      if ( filterAttr.getColumnIndex() > level.getColumnIndex() 
          && filterAttr.isShowTotals()
          && ReportModel.hasPredicates( context.getRequest().getFilter( filterAttr.getName() ) ) ) {
        unbrokenHierarchy = false;
        break;
      }
    }

    StringBuffer filterExpr = new StringBuffer();
    if ( unbrokenHierarchy )
    {
      filterExpr.append( "Descendants(" );
      filterExpr.append( member.getUniqueName() );
      filterExpr.append( "," );
      filterExpr.append( dimension.getLastMember().getName() ); 
      filterExpr.append( ")" );

    }
    else
    {
      // Filters the dimension's named member set by the member, so the dimension's own filtering
      // still applies.
      filterExpr.append( "Filter(" );
      filterExpr.append( MdxBuilder2.buildMembersSetName( dimension, false ) );
      filterExpr.append( "," );
      filterExpr.append( MdxBuilder2.buildIsExpressionForMember( level, dimension.getLastMember(), member ) );
      filterExpr.append( ")" );
    }
    
    return filterExpr.toString();
  }
}
