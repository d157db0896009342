/*
 * Brings a stored Report up to schema version 7 in place. It runs, in a fixed order, each
 * migration step whose threshold is above the report's recorded version, then stamps the current
 * version. The steps fold time filters, static selections and time ranges into predicates, assign
 * missing measure ids, rewrite preset predicates, fill member captions, tag attributes and
 * measures, and map chart types to custom names. The order matters because the preset and caption
 * steps work on the predicates that the first step creates.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.ChartOptions;
import com.calrodor.analyzer.schema.report.ChartTypeEnum;
import com.calrodor.analyzer.schema.report.Filter;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.Measures;
import com.calrodor.analyzer.schema.report.Member;
import com.calrodor.analyzer.schema.report.Predicate;
import com.calrodor.analyzer.schema.report.PredicateOperatorEnum;
import com.calrodor.analyzer.schema.report.Predicates;
import com.calrodor.analyzer.schema.report.RangeTimeSelection;
import com.calrodor.analyzer.schema.report.RangeType;
import com.calrodor.analyzer.schema.report.Report;
import com.calrodor.analyzer.schema.report.ReportTypeEnum;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

public class ReportUpgrader implements Serializable {

  private static final long serialVersionUID = -2707257782107861859L;

  /**
   * The version stamped on every report once upgrade finishes; a new migration step needs its own
   * threshold check below this value, and this value must be raised to match.
   */
  public static BigInteger CURRENT_VERSION = BigInteger.valueOf( 7 );

  /**
   * Preset strings that convertPresetPredicates recognises on EQUAL predicates; any other preset
   * passes through unchanged.
   */
  public static String PRESET_RANGE_NEXT = "0,1,2,3";
  public static String PRESET_YAGO_4 = "-4,0";
  public static String PRESET_YAGO_12 = "-12,0";

  public static void upgrade( Report report ) {
    BigInteger existingVersion = report.getVersion();
    // A null version counts as 0, so every step runs; e.g. a report at version 4 runs only the
    // caption, gembar and chart steps before it becomes 7.
    int existingVersionInt = 0;
    if ( existingVersion != null ) {
      existingVersionInt = existingVersion.intValue();
    }
    if ( existingVersionInt < 2 ) {
      convertFilterSelections( report );
    }
    if ( existingVersionInt < 3 ) {
      assignMeasureIds( report );
    }
    if ( existingVersionInt < 4 ) {
      convertPresetPredicates( report );
    }
    if ( existingVersionInt < 5 ) {
      setMemberCaptions( report );
    }
    if ( existingVersionInt < 6 ) {
      setGembarAttributes( report );
    }
    if ( existingVersionInt < 7 ) {
      convertChartTypes(report);
    }
    report.setVersion( CURRENT_VERSION );
  }

  private static void convertFilterSelections( Report report ) {
    // move time filters to filters
    if ( report.getTimeFilters() != null ) {
      // Time filters are appended after the existing filters, so the conversion loop below
      // processes them too.
      for ( Filter filter : report.getTimeFilters().getFilter() ) {
        report.getFilters().getFilter().add( filter );
      }
      report.setTimeFilters( null );
    }
    // convert the filters
    if ( report.getFilters() != null ) {
      for ( Filter filter : report.getFilters().getFilter() ) {
        Predicates predicates = filter.getPredicates();
        // A filter without predicates gets a new container, which is set back on the filter at the
        // end of the loop.
        if ( predicates == null ) {
          predicates = new Predicates();
        }
        // convert static selection into a predicate and delete static selection
        if ( filter.getStaticSelection() != null ) {
          Predicate pred = new Predicate();
          // Each static item becomes a member whose caption is the last bracketed name of its
          // formula.
          for ( String item : filter.getStaticSelection().getItem() ) {
            Member member = new Member();
            member.setFormula( item );
            member.setCaption( MdxBuilder2.getLastBracketName( item ) );
            pred.getMember().add( member );
          }
          // An empty static selection adds no predicate but is still removed.
          if ( pred.getMember().size() > 0 ) {
            predicates.getPredicate().add( pred );
          }
          filter.setStaticSelection( null );
        } else if ( filter.getRangeTimeSelection() != null ) {
          // convert a range time selection to predicates and delete the range time selection
          Predicate pred = new Predicate();
          // Unlike the static case, the range predicate is added before its members are filled, so
          // it is kept even when it holds only item1.
          predicates.getPredicate().add( pred );
          RangeTimeSelection rangeTimeSelection = filter.getRangeTimeSelection();
          // set item1 as the first member; item2 is added below for a BETWEEN range
          Member member = new Member();
          member.setFormula( rangeTimeSelection.getItem1() );
          member.setCaption( MdxBuilder2.getLastBracketName( rangeTimeSelection.getItem1() ) );
          pred.getMember().add( member );
          // determine which operator to use
          if ( filter.getRangeTimeSelection().getType() == RangeType.PRIOR ) {
            pred.setOperatorEnum( PredicateOperatorEnum.BEFORE );
          } else if ( filter.getRangeTimeSelection().getType() == RangeType.AFTER ) {
            pred.setOperatorEnum( PredicateOperatorEnum.AFTER );
          } else if ( filter.getRangeTimeSelection().getType() == RangeType.BETWEEN ) {
            pred.setOperatorEnum( PredicateOperatorEnum.BETWEEN );
            Member member2 = new Member();
            member2.setFormula( rangeTimeSelection.getItem2() );
            member2.setCaption( MdxBuilder2.getLastBracketName( rangeTimeSelection.getItem2() ) );
            pred.getMember().add( member2 );
          }
          // The range selection is cleared once converted, whatever its type.
          filter.setRangeTimeSelection( null );
        }
        filter.setPredicates( predicates );
      }
    }
  }

  /**
   * Gives each measure lacking an id a reference built from UPGRADE_ and a counter that advances
   * only on assignment; e.g. with three measures where only the second has an id, the first gets
   * UPGRADE_0 and the third UPGRADE_1.
   */
  private static void assignMeasureIds( Report report ) {
    int counter = 0;
    Measures measures = report.getMeasures();
    if ( measures != null ) {
      List<Measure> measureList = measures.getMeasure();
      for ( Measure measure : measureList ) {
        if ( measure.getId() == null ) {
          StringBuffer sb = new StringBuffer();
          sb.append( "UPGRADE_" ).append( counter++ );
          measure.setId( MdxBuilder2.buildMeasureRef( sb.toString() ) );
        }
      }
    }
  }

  /**
   * Rewrites each filter's preset EQUAL predicates into pairs that share the original ordinal; a
   * filter's predicate list is replaced by the rebuilt one only when a preset was found, and other
   * filters are left untouched.
   */
  private static void convertPresetPredicates( Report report ) {
    // A report without a Filters element has no presets to convert.
    if ( report.getFilters() == null ) {
      return;
    }
    List<Filter> filterList = report.getFilters().getFilter();
    for ( Filter filter : filterList ) {
      if ( filter.getPredicates() != null ) {
        boolean foundPreset = false;
        Predicates newPredicates = new Predicates();
        for ( Predicate predicate : filter.getPredicates().getPredicate() ) {
          String preset = predicate.getPreset();
          // Only EQUAL predicates that carry a preset are inspected; everything else is copied
          // across in order.
          if ( preset != null && PredicateOperatorEnum.EQUAL.equals( predicate.getOperatorEnum() ) ) {
            if ( preset.equals( PRESET_RANGE_NEXT ) ) {
              // RANGE_TYPE_NEXT
              Predicate newPredicate = new Predicate();
              // The range preset becomes a TIME_RANGE_NEXT predicate with preset 3 and a member at
              // position 3, followed by an EQUAL predicate with preset 0 and a member at position
              // 0.
              newPredicate.setOperatorEnum( PredicateOperatorEnum.TIME_RANGE_NEXT );
              newPredicate.setPreset( "3" );
              Member member = new Member();
              member.setPos( BigInteger.valueOf( 3 ) );
              newPredicate.getMember().add( member );
              newPredicate.setOrdinal( predicate.getOrdinal() );
              newPredicates.getPredicate().add( newPredicate );
              foundPreset = true;
              newPredicate = new Predicate();
              newPredicate.setOperatorEnum( PredicateOperatorEnum.EQUAL );
              newPredicate.setPreset( "0" );
              newPredicate.setOrdinal( predicate.getOrdinal() );
              member = new Member();
              member.setPos( BigInteger.valueOf( 0 ) );
              newPredicate.getMember().add( member );
              newPredicates.getPredicate().add( newPredicate );
            } else if ( preset.equals( PRESET_YAGO_4 ) || preset.equals( PRESET_YAGO_12 ) ) {
              // yago
              Predicate newPredicate = new Predicate();
              // Either yago preset string collapses into the same pair: a TIME_YAGO predicate with
              // no members, then the EQUAL predicate at position 0.
              newPredicate.setOperatorEnum( PredicateOperatorEnum.TIME_YAGO );
              newPredicate.setOrdinal( predicate.getOrdinal() );
              newPredicates.getPredicate().add( newPredicate );
              foundPreset = true;
              newPredicate = new Predicate();
              newPredicate.setOperatorEnum( PredicateOperatorEnum.EQUAL );
              newPredicate.setPreset( "0" );
              newPredicate.setOrdinal( predicate.getOrdinal() );
              Member member = new Member();
              member.setPos( BigInteger.valueOf( 0 ) );
              newPredicate.getMember().add( member );
              newPredicates.getPredicate().add( newPredicate );
            } else {
              // An unrecognised preset keeps its original predicate object.
              newPredicates.getPredicate().add( predicate );
            }
          } else {
            newPredicates.getPredicate().add( predicate );
          }
        }
        // newPredicates holds the same unchanged predicate objects as the old list, so they are
        // not copied.
        if ( foundPreset ) {
          filter.setPredicates( newPredicates );
        }
      }
    }
  }

  /**
   * Fills a missing caption from the last bracketed name of the member's formula; members with no
   * formula, or with a caption already, are left alone.
   */
  private static void setMemberCaptions( Report report ) {
    if ( report.getFilters() == null ) {
      return;
    }
    List<Filter> filterList = report.getFilters().getFilter();
    for ( Filter filter : filterList ) {
      if ( filter.getPredicates() != null ) {
        Iterator<Predicate> predIter = filter.getPredicates().getPredicate().iterator();
        while ( predIter.hasNext() ) {
          Predicate predicate = predIter.next();
          for ( Member member : predicate.getMember() ) {
            if ( member.getFormula() != null && member.getCaption() == null ) {
              member.setCaption( MdxBuilder2.getLastBracketName( member.getFormula() ) );
            }
          }
        }
      }
    }
  }

  /**
   * Assigns a gembar id and ordinal to each row attribute, each column attribute and the measures;
   * scatter charts and all other reports take different id sets. A chart showing multi-chart with
   * row attributes gives the first row attribute the id multi instead of rows.
   */
  public static void setGembarAttributes( Report report ) {
    // get the report type
    // based on the type, set the enum
    // set it for the row headers and measures
    // for charts, set multi-chart values

    boolean targeted = false;
    // The row, column and measure containers are read without null checks, so all three must be
    // present.
    List<Attribute> rowAttributeList = report.getRowAttributes().getAttribute();

    // special treatment for scatter
    if ( report.getReportTypeEnum() == ReportTypeEnum.CHART
        && report.getChartOptions().getChartType() == ChartTypeEnum.SCATTER ) {
      // handle multi-chart
      if ( rowAttributeList.size() > 0 && report.getChartOptions().isShowMultiChart() ) {
        // Within the scatter branch the report type is already known, so only the multi-chart flag
        // and the row count are tested.
        rowAttributeList.get( 0 ).setGembarId( "multi" );
        rowAttributeList.get( 0 ).setGembarOrdinal( BigInteger.ZERO );
        targeted = true;
      }

      // row attributes
      for ( int i = 0; i < rowAttributeList.size(); i++ ) {
        // Row ordinals keep the list index, so when the first attribute is multi the rows ids
        // start at ordinal 1; e.g. three rows give multi 0, rows 1, rows 2.
        if ( i != 0 || !targeted ) {
          rowAttributeList.get( i ).setGembarId( "rows" );
          rowAttributeList.get( i ).setGembarOrdinal( BigInteger.valueOf( i ) );
        }
      }

      // column attributes
      int colAttrOrdinal = 0;
      for ( Attribute attribute : report.getColumnAttributes().getAttribute() ) {
        attribute.setGembarId( "color" );
        attribute.setGembarOrdinal( BigInteger.valueOf( colAttrOrdinal++ ) );
      }

      // measures
      List<Measure> measures = report.getMeasures().getMeasure();
      // Only the first three measures get the ids x, y and size, with ordinals 0 to 2; any further
      // measures keep whatever values they had.
      for ( int i = 0; i < measures.size(); i++ ) {
        if ( i == 0 ) {
          measures.get( 0 ).setGembarId( "x" );
          measures.get( 0 ).setGembarOrdinal( BigInteger.valueOf( i ) );
        } else if ( i == 1 ) {
          measures.get( 1 ).setGembarId( "y" );
          measures.get( 1 ).setGembarOrdinal( BigInteger.valueOf( i ) );
        } else if ( i == 2 ) {
          measures.get( 2 ).setGembarId( "size" );
          measures.get( 2 ).setGembarOrdinal( BigInteger.valueOf( i ) );
        }
      }

    } else { // all other chart types and tables
      // handle multi-chart
      if ( report.getReportTypeEnum() == ReportTypeEnum.CHART && rowAttributeList.size() > 0
          && report.getChartOptions().isShowMultiChart() ) {
        // Tables never get the multi id, since this test requires the CHART type.
        rowAttributeList.get( 0 ).setGembarId( "multi" );
        rowAttributeList.get( 0 ).setGembarOrdinal( BigInteger.valueOf( 0 ) );
        targeted = true;
      }

      // row attributes
      for ( int i = 0; i < rowAttributeList.size(); i++ ) {
        if ( i != 0 || !targeted ) {
          rowAttributeList.get( i ).setGembarId( "rows" );
          rowAttributeList.get( i ).setGembarOrdinal( BigInteger.valueOf( i ) );
        }
      }

      // column attributes
      int colAttrOrdinal = 0;
      // Column and measure ordinals count from 0 in list order.
      for ( Attribute attribute : report.getColumnAttributes().getAttribute() ) {
        attribute.setGembarId( "columns" );
        attribute.setGembarOrdinal( BigInteger.valueOf( colAttrOrdinal++ ) );
      }

      // measures
      int measureOrdinal = 0;
      for ( Measure measure : report.getMeasures().getMeasure() ) {
        measure.setGembarId( "measures" );
        measure.setGembarOrdinal( BigInteger.valueOf( measureOrdinal++ ) );
      }
    }

  }

  /**
   * Maps the chart type to a custom chart name unless the chart.retain.jfreechart property is
   * true. This runs on the chart options of any report type, while only CHART reports are switched
   * to the JSON type.
   */
  public static void convertChartTypes(Report report) {
    // if we are set to retain the JFreechart, just return
    if ( AnalyzerLifecycleListener.getInstance().getCVAppContext().getBooleanProperty( "chart.retain.jfreechart", false ) ) {
      return;
    }

    // charts get the JSON report type
    if (report.getReportTypeEnum() == ReportTypeEnum.CHART) {
      report.setReportTypeEnum(ReportTypeEnum.JSON);
    }
    ChartOptions chartOptions = report.getChartOptions();

    // convert the JFreeChart value to the CCC custom value
    ChartTypeEnum type = chartOptions.getChartType();
    // Types without a case here, including CUSTOM itself, keep their type and custom name.
    switch(type) {
      case VERTICAL_BAR:
        // Each listed type becomes CUSTOM with a matching custom chart name, e.g. VERTICAL_BAR
        // becomes ccc_bar and SCATTER becomes ccc_scatter.
        chartOptions.setChartType(ChartTypeEnum.CUSTOM);
        chartOptions.setCustomChartType("ccc_bar");
        break;
      case STACKED_VERTICAL_BAR:
        chartOptions.setChartType(ChartTypeEnum.CUSTOM);
        chartOptions.setCustomChartType("ccc_barstacked");
        break;
      case PCT_STACKED_VERTICAL_BAR:
        chartOptions.setChartType(ChartTypeEnum.CUSTOM);
        chartOptions.setCustomChartType("ccc_barnormalized");
        break;
      case HORIZONTAL_BAR:
        chartOptions.setChartType(ChartTypeEnum.CUSTOM);
        chartOptions.setCustomChartType("ccc_horzbar");
        break;
      case STACKED_HORIZONTAL_BAR:
        chartOptions.setChartType(ChartTypeEnum.CUSTOM);
        chartOptions.setCustomChartType("ccc_horzbarstacked");
        break;
      case PCT_STACKED_HORIZONTAL_BAR:
        chartOptions.setChartType(ChartTypeEnum.CUSTOM);
        chartOptions.setCustomChartType("ccc_horzbarnormalized");
        break;
      case LINE:
        chartOptions.setChartType(ChartTypeEnum.CUSTOM);
        chartOptions.setCustomChartType("ccc_line");
        break;
      case STACKED_AREA:
        chartOptions.setChartType(ChartTypeEnum.CUSTOM);
        chartOptions.setCustomChartType("ccc_area");
        break;
      case MULTIPLE_PIE:
        chartOptions.setChartType(ChartTypeEnum.CUSTOM);
        chartOptions.setCustomChartType("ccc_pie");
        break;
      case SCATTER:
        chartOptions.setChartType(ChartTypeEnum.CUSTOM);
        chartOptions.setCustomChartType("ccc_scatter");
        break;
    }

  }

}
