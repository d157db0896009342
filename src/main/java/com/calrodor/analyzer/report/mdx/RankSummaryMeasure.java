/*
 * Defines a calculated summary measure that ranks the current tuple of dimension members by the
 * measure. With no dimensions on an axis the value is the constant 1. Otherwise Rank takes the
 * tuple of member names and a set chosen by the attribute and the summary direction. The
 * definition is registered in the context under a summary measure name carrying a numeric id from
 * the context.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.mdx.CalcMeasureOrder.MeasureKind;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.SummaryAcrossEnum;

import java.io.Serializable;
import java.util.List;

public class RankSummaryMeasure extends MeasureSetBase implements Serializable
{
  private static final long serialVersionUID = -8524761095695700284L;

  RankSummaryMeasure( ReportContext context,
                             Measure measure,
                             ReportLevel attribute )
  {
    super( context, measure, attribute );
  }

  @Override
  public String defineSummaryMeasure( String caption )
  {
    StringBuffer dataExpr = new StringBuffer();
    if ( dimensionsList.size() == 0 )
    {
      // For rank when no attributes are on the row or col axis, ranking is trivial - always one.
      dataExpr.append( "1" );
    }
    else
    {
      StringBuffer setExpr = new StringBuffer();
      // Without an attribute, the ranking set is the cross-joined column axis when summarizing
      // across columns and the row axis otherwise. With an attribute, the set is generated from an
      // Exists list over the metric or native cross-join set, chosen by the request flag, and
      // memberNames.
      if ( attribute == null ) {
        if ( summaryAcross == SummaryAcrossEnum.COLS )
        {
          setExpr.append( MdxConstants.cjColAxis );
        }
        else
        {
          setExpr.append( MdxConstants.cjRowAxis );
        }
      } else {
        setExpr.append( MdxBuilder2.buildGenerateExpr( 
            MdxBuilder2.buildExistsList( context.hasRequestFlag() ? MdxConstants.metricCjSet : MdxConstants.nativeCjSet, memberNames ), 
            dimensionsList, true ) );
      }
      // With member names n1 and n2 the expression becomes "Rank((n1,n2),<set>,<measure>)".
      dataExpr.append( "Rank((" );
      List<String> allMemberNames = MdxBuilder2.collectMemberNames( dimensionsList, null );
      boolean isFirstName = true;
      for ( String name : allMemberNames )
      {
        if ( !isFirstName )
        {
          dataExpr.append( "," );
        }
        dataExpr.append( name );
        isFirstName = false;
      }
      dataExpr.append( ")," );
      dataExpr.append( setExpr );
      dataExpr.append( "," );
      // This is the inherited name of the measure being ranked; the local declared below holds the
      // new summary measure's name.
      dataExpr.append( measureName );
      dataExpr.append( ")" );
    }

    StringBuffer measureNameBuf = new StringBuffer();
    measureNameBuf.append( "[Measures].[" );
    measureNameBuf.append( MdxConstants.summaryMeasurePrefix );
    measureNameBuf.append( context.nextId() );
    measureNameBuf.append( "]" );
    String measureName = measureNameBuf.toString();

    context.addMemberDefinition( measureName, dataExpr.toString(), caption, MeasureKind.SUMMARY_MEASURE );
    return measureName;
  }

}
