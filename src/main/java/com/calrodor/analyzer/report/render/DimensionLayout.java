package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportAxis;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Measure;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the series, row and multi keys from the attributes in the rows,
 * columns and multi zones.
 */
class DimensionLayout extends ReportLayoutBase {

  private ReportAxis.AxisType[] rowFields;
  private int[] rowIndexes;
  private Attribute[] rowAttributes;

  private ReportAxis.AxisType[] columnFields;
  private int[] columnIndexes;
  private Attribute[] columnAttributes;

  private ReportData report;

  private Set<String>measureIds;

  private ReportAxis.AxisType[] multiFields;
  private int[] multiIndexes;
  private Attribute[] multiAttributes;
    
  private int rowCount;
  private int columnCount;
  private int multiCount = 0;
  private int measureCount;


  /*
   * Set the cell keys for the attributes and measures found in the row
   * and column axes.
   */
  DimensionLayout(ReportData linkResults, ChartRenderer context ) {

    super(linkResults, context);
    report = linkResults;
    // Determine the columns in the row axis
    // these make up the row key
    List<String> attributeLabels = getZone( "rows", true );
    rowCount = attributeLabels.size();
    rowFields = new ReportAxis.AxisType[rowCount];
    rowIndexes= new int[rowCount];
    rowAttributes = new Attribute[rowCount];
    for( int i=0; i<rowCount; i++ ) {
      findAttribute( attributeLabels.get( i ), i, rowFields, rowIndexes, rowAttributes );
      // The first index tells the zone (1 rows, 0 columns, -1 multi) and the second the position
      // in it. A label in two zones keeps the entry written last.
      indexCache.put(attributeLabels.get(i), new int[] { 1, i });
    }

    // Determine the columns (dimensions) in the columns axis
    // these make up the series key
    List<String> labels = getZone( "columns", true );
    columnCount = labels.size();
    // The field and index arrays have one extra slot for the measures header column, filled after
    // the multi zone; columnAttributes has no such slot.
    columnFields = new ReportAxis.AxisType[ columnCount+1 ];
    columnIndexes= new int[ columnCount+1];
    columnAttributes = new Attribute[columnCount];
    for( int i=0; i<columnCount; i++ ) {
      findAttribute( labels.get( i ), i, columnFields, columnIndexes, columnAttributes );
      indexCache.put( labels.get(i), new int[] { 0, i });
    }

      List<String> multiLabels = getZone( "multi", true );
      multiCount = multiLabels.size();
      multiFields = new ReportAxis.AxisType[multiCount];
      multiIndexes = new int[multiCount];
      multiAttributes = new Attribute[multiCount];
      for( int i=0; i<multiCount; i++ ) {
          findAttribute( multiLabels.get( i ), i, multiFields, multiIndexes, multiAttributes );
          indexCache.put(multiLabels.get(i), new int[] { -1, i });
      }

 // There is an extra <dataColumn> element for the measures column header
    columnFields[columnFields.length-1] =  ReportAxis.AxisType.COLUMN;
    // The measures header column sits right after the last column attribute of the definition.
    columnIndexes[columnIndexes.length-1] =  definition.getColumnAttributeList().size();

    // Determine if the values are measures in the columns axis
    measureIds = new HashSet<String>();
    List<String> measureLabels = getZone( "measures", false );
    measureCount = measureLabels.size();
    for( int i=0; i<measureCount; i++ ) {
      // The ids are the labels from the measures zone; includesMeasure compares them with the
      // report measure id.
      measureIds.add( measureLabels.get( i ) );
    }
  }

  /**
   * Whether the measure of the context is in the measures zone.
   */
  boolean includesMeasure(CellContext context ) {
    String measureName = context.getMeasureMember().getUniqueName();
    Measure measure = report.getMeasure(measureName);
    return measureIds.contains( measure.getId() );

  }

  @Override
  SeriesKey createSeriesKey(CellContext rowContext, CellContext columnContext ) {
    // The series key comes from the columns zone, the row key from the rows zone and the category
    // key from the multi zone. JsonTableReport uses the row key as the category key of each cell.
    return buildKey( rowContext, columnContext, columnFields, columnIndexes, columnAttributes );
  }

  SeriesKey getRowKey(CellContext rowContext, CellContext columnContext ) {
    return buildKey( rowContext, columnContext, rowFields, rowIndexes, rowAttributes );
  }

  @Override
  SeriesKey createCategoryKey(CellContext rowContext, CellContext columnContext ) {
     return buildKey( rowContext, columnContext, multiFields, multiIndexes, multiAttributes);
  }

  Attribute[] getRowAttributes() {
    return rowAttributes;
  }

  public int getRowCount() {
    return rowCount;
  }
  public int getColumnCount() {
    return columnCount;
  }
  public int getMultiCount() {
    return multiCount;
  }
  public int getMeasureCount() {
    return measureCount;
  }
}
