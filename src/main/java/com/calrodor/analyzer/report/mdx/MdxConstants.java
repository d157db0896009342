/*
 * Holds the shared names and words used when writing report MDX. These are the aggregate functions
 * with their display captions, the fixed names and name prefixes of generated sets, members and
 * measures, and the caption prefix for each measure type. The code here only defines values;
 * CalcMemberFactory, MeasureSetBuilder and RankSummaryMeasure read them while composing
 * expressions.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.schema.report.MeasureTypeEnum;

import java.io.Serializable;

public class MdxConstants implements Serializable {
  
  private static final long serialVersionUID = 8910974161569569404L;
  
  /**
   * Each aggregate pairs the MDX function name, written before "(" when a calculated member is
   * built, with the caption shown for it. AGG is written as Aggregate but captioned Total.
   */
  public enum AggregateType {
    AGG( "Aggregate", "Total" ),
    SUM( "Sum", "Sum" ),
    AVG( "Avg", "Average" ),
    CNT( "Count", "Count" ),
    MAX( "Max", "Maximum" ),
    MIN( "Min", "Minimum" );
    
    public final String mdx;
    public final String caption;
    
    AggregateType( String mdx, String caption ) {
      this.mdx = mdx;
      this.caption = caption;
    }
  }
  
  /************************************
   * Constants
   ***********************************/

  public static final String metricMembersPrefix = "*METRIC_MEMBERS_";
  /**
   * Entries in square brackets are complete identifiers usable as written. The unbracketed ones
   * are prefixes or suffixes joined with other text, as summaryMeasurePrefix is with a numeric id
   * in "[Measures].[*SUMMARY_MEASURE_<id>]".
   */
  public static final String nativeMembersPrefix = "*NATIVE_MEMBERS_";
  public static final String metricCjSet = "[*METRIC_CJ_SET]";
  public static final String nativeCjSet = "[*NATIVE_CJ_SET]";
  public static final String sortedRowAxis = "[*SORTED_ROW_AXIS]";
  public static final String sortedColAxis = "[*SORTED_COL_AXIS]";
  public static final String cjRowAxis = "[*CJ_ROW_AXIS]";
  public static final String cjColAxis = "[*CJ_COL_AXIS]";
  public static final String cjSlicerAxis = "[*CJ_SLICER_AXIS]";
  public static final String baseMembersPrefix = "*BASE_MEMBERS_";
  public static final String displayMember = "*DISPLAY_MEMBER";
  public static final String slicerMember = "*SLICER_MEMBER";
  public static final String ctxMember = "*CTX_MEMBER";
  public static final String totalMember = "*TOTAL_MEMBER";
  public static final String defaultMember = "*DEFAULT_MEMBER";
  public static final String selSuffix = "_SEL~";
  public static final String allSuffix = "_ALL~";
  public static final String trendContextPrefix = ".[TrendContext_";
  public static final String smSetPrefix = "*SM_SET_";
  public static final String topPrefix = "*TOP_";
  public static final String topSet = "[*TOP_SET]";
  public static final String bottomPrefix = "*BOTTOM_";
  public static final String bottomSet = "[*BOTTOM_SET]";

  public static final String measuresLevel = "[Measures].[MeasuresLevel]";
  public static final String zeroMeasure = "[Measures].[*ZERO]";
  public static final String measuresName = "[Measures]";
  public static final String measureTagPrefix = "[MEASURE:";
  public static final String formattedMeasurePrefix = "*FORMATTED_MEASURE_";
  public static final String summaryMeasurePrefix = "*SUMMARY_MEASURE_";
  public static final String calculatedMeasurePrefix = "*CALCULATED_MEASURE_";
  public static final String formatExpressionPrefix = "FORMAT_EXPRESSION_";

  /**
   * Returns the caption prefix for a measure type, such as "Running Sum of " for RSUM, including
   * its trailing space.
   */
  public static String getTypePrefix( MeasureTypeEnum mte )
  {
    String rtnValue = null;
    if ( mte == MeasureTypeEnum.PCTOF )
    {
      rtnValue = "% of ";
    }
    else if ( mte == MeasureTypeEnum.PCTRSUM )
    {
      rtnValue = "% of Running Sum of ";
    }
    else if ( mte == MeasureTypeEnum.RANK )
    {
      rtnValue = "Rank by ";
    }
    else if ( mte == MeasureTypeEnum.RSUM )
    {
      rtnValue = "Running Sum of ";
    }
    else if ( mte == MeasureTypeEnum.TREND )
    {
      rtnValue = "Trend Number for ";
    }
    else if ( mte == MeasureTypeEnum.EXPRESSION )
    {
      rtnValue = "Calculated Number ";
    }
    else
    {
      // Any type not listed above trips this assert when assertions are enabled; with assertions
      // off it gets the VALUE text.
      assert ( mte == MeasureTypeEnum.VALUE );
      rtnValue = "Schema Defined Number ";
    }

    return rtnValue;
  }
}
