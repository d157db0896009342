/*
 * Wraps a query's CellGrid with the model, the connection and axis sizes derived from the grid;
 * callers then set the axes, cell contexts, counts, sort fields and measure map. Context-based
 * lookups turn a display column or row index into a grid cell index through columnContexts and
 * rowContexts, so those arrays must be set before any such getter is used. Emptiness and the row
 * count depend on the counts set later, not on the grid itself.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.member.CellGrid;
import com.calrodor.analyzer.schema.report.Measure;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mondrian.olap.Cell;
import mondrian.olap.Member;
import mondrian.olap.Position;

/**
 * Holds the result of a query: the cell grid, its axis positions,
 * cell contexts and sort fields.
 */
public class ReportData implements Serializable {

  private static final long serialVersionUID = 3934793251593257692L;

  private OlapConnection connection;

  private QueryRequest queryRequest;

  private ReportModel model;

  private ReportAxis columnAxis;

  private ReportAxis rowAxis;

  private CellGrid grid;

  private CellContext[] columnContexts;

  private CellContext[] rowContexts;

  private List<Position> rowPositions;

  private List<Position> columnPositions;

  private int columnDepth = 0;

  private int rowDepth = 0;

  private int columnCount = 0;

  private int rowCount = 0;

  private List<SortField> columnSortFields;

  private List<SortField> rowSortFields;

  /**
   * Keyed by measure name; filled by setMeasureMap and read by getMeasure.
   */
  private Map<String, Measure> measureMap;

  private boolean noMeasures = false;

  public ReportData( OlapConnection connection, ReportModel model, CellGrid grid ) {
    this.connection = connection;
    this.model = model;
    this.grid = grid;
    this.columnPositions = grid.getColumnPositions();
    if ( columnPositions.size() > 0 ) {
      // Depth is read from the first position only, e.g. positions each holding a year and a
      // product member give a depth of 2.
      columnDepth = columnPositions.get( 0 ).size();
    }
    // A single-axis grid has no row axis, which leaves rowPositions null and rowDepth 0.
    if ( grid.getAxisCount() > 1 ) {
      this.rowPositions = grid.getRowPositions();
    }
    if ( rowPositions != null && rowPositions.size() > 0 ) {
      rowDepth = rowPositions.get( 0 ).size();
    }
    // A null model leaves noMeasures false.
    if ( model != null && model.getVisibleMeasures().size() == 0 ) {
      this.noMeasures = true;
    }
  }

  public void setMeasureMap( Map<String, Measure> measureMap ) {
    this.measureMap = measureMap;
  }

  /**
   * Returns null for an unknown name; setMeasureMap must have been called first.
   */
  public Measure getMeasure( String measureName ) {
    return measureMap.get( measureName );
  }

  public ReportAxis getRowAxis() {
    return rowAxis;
  }

  public void setRowAxis( ReportAxis rowAxis ) {
    this.rowAxis = rowAxis;
  }

  public CellContext[] getRowContexts() {
    return rowContexts;
  }

  public void setRowContexts( CellContext[] rowContexts ) {
    this.rowContexts = rowContexts;
  }

  public ReportAxis getColumnAxis() {
    return columnAxis;
  }

  public void setColumnAxis( ReportAxis columnAxis ) {
    this.columnAxis = columnAxis;
  }

  public CellContext[] getColumnContexts() {
    return columnContexts;
  }

  public void setColumnContexts( CellContext[] columnContexts ) {
    this.columnContexts = columnContexts;
  }

  /**
   * Reads by raw grid index, bypassing the contexts.
   */
  public Cell getCell( int cellIndex ) {
    return grid.getCell( cellIndex );
  }

  /**
   * The first argument indexes columnContexts (axis 0) and the second indexes rowContexts (axis 1).
   * Both context arrays must be set before this is called.
   */
  public Cell getContextCell( int xCol, int yRow ) {
    return getCell( columnContexts[xCol].getCellIndex(), rowContexts[yRow].getCellIndex() );
  }

  /**
   * Single-axis form: there is no row index, and only the column context selects the cell.
   */
  public Cell getContextCell( int xCol ) {
    return getCell( columnContexts[xCol].getCellIndex() );
  }

  public Cell getCell( int x, int y ) {
    return grid.getCell( x, y );
  }

  /**
   * Single-axis lookup of the formatted value of the cell that column context xCol points at.
   */
  public String getValue( int xCol ) {
    return grid.getCell( columnContexts[xCol].getCellIndex() ).getFormattedValue();
  }

  public String getFormattedValue( int xCol, int yRow ) {
    return grid.getCell( columnContexts[xCol].getCellIndex(), rowContexts[yRow].getCellIndex() ).getFormattedValue();
  }

  public int getAxisCount() {
    return grid.getAxisCount();
  }

  public List<Position> getColumnPositions() {
    return columnPositions;
  }

  public List<Position> getRowPositions() {
    return rowPositions;
  }

  public List<SortField> getRowSortFields() {
    return rowSortFields;
  }

  public void setRowSortFields( List<SortField> rowSortFields ) {
    // The assert, checked only when assertions are enabled, requires one sort field per member in
    // a row context.
    if ( rowContexts.length > 0 ) {
      assert rowContexts[0].getMembers().length == rowSortFields.size();
    }
    this.rowSortFields = rowSortFields;
  }

  public List<SortField> getColumnSortFields() {
    return columnSortFields;
  }

  public void setColumnSortFields( List<SortField> columnSortFields ) {
    // Same rule as for rows: one sort field per member of a column context.
    if ( columnContexts.length > 0 ) {
      assert columnContexts[0].getMembers().length == columnSortFields.size();
    }
    this.columnSortFields = columnSortFields;
  }

  public ReportModel getModel() {
    return model;
  }

  public CellGrid getGrid() {
    return grid;
  }

  public boolean isEmpty() {
    // Reports driven by MDX are never treated as empty, whatever the counts.
    if ( this.model.getAction() == ReportModel.Action.EXECUTE_MDX ) {
      return false;
    }
    if ( model.getColumnAttributeList().size() == 0 && model.getRowAttributeList().size() == 0
        && model.getVisibleMeasures().size() == 0 ) {
      return true;
    }
    // With row attributes, emptiness follows rowCount; otherwise columnCount decides. Both counts
    // default to 0, so the report reads as empty until setRowCount or setColumnCount is called.
    if ( model.getRowAttributeList().size() > 0 ) {
      return rowCount == 0;
    }
    return columnCount == 0;
  }

  public int getColumnDepth() {
    return columnDepth;
  }

  public int getRowDepth() {
    return rowDepth;
  }

  public int getColumnCount() {
    return columnCount;
  }

  public void setColumnCount( int columnCount ) {
    this.columnCount = columnCount;
  }

  public int getRowCount() {
    // Gives 0 for an empty report even if a count was set, e.g. no attributes, no measures and
    // rowCount 5 still return 0.
    if ( isEmpty() ) {
      return 0;
    }
    return rowCount;
  }

  public void setRowCount( int rowCount ) {
    this.rowCount = rowCount;
  }

  public void print( PrintWriter pw ) {
    grid.print( pw );
  }

  public List<Member> getMembers() {
    List<Member> members = new ArrayList<Member>();
    // Collects the outermost (first) member of each column position; each position must be
    // non-empty.
    for ( Position position : getColumnPositions() ) {
      assert ( position.size() > 0 );
      members.add( position.get( 0 ) );
    }
    return members;
  }

  public boolean isNoMeasures() {
    return noMeasures;
  }

  /**
   * The grid keeps every position of the result, so the data is never truncated.
   */
  public boolean isTruncated() {
    return false;
  }

  public QueryRequest getQueryRequest() {
    return queryRequest;
  }

  public void setQueryRequest( QueryRequest queryRequest ) {
    this.queryRequest = queryRequest;
  }

  public Number getNumberValue( int xCol, int yRow ) {
    // The cast needs a numeric cell value: any other value throws ClassCastException, and a null
    // value returns null.
    Cell cell = grid.getCell( columnContexts[xCol].getCellIndex(), rowContexts[yRow].getCellIndex() );
    return (Number) cell.getValue();
  }

  public Number getNumberValue( int xCol ) {
    Cell cell = grid.getCell( columnContexts[xCol].getCellIndex() );
    return (Number) cell.getValue();
  }

  public OlapConnection getConnection() {
    return connection;
  }
}
