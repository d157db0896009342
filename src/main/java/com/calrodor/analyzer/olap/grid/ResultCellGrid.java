/*
 * Adapts an engine query result to the grid interface by forwarding every call to the wrapped
 * result, without caching, so each call reads the result's current axes. The inherited print dump
 * uses getAxisCount to choose between the one-index and two-index cell lookups.
 */
package com.calrodor.analyzer.olap.grid;

import java.util.List;

import mondrian.olap.Cell;
import mondrian.olap.Position;
import mondrian.olap.Result;

/**
 * Wraps an engine Result: axis 0 gives the column positions, axis 1 the row positions.
 */
public class ResultCellGrid extends AbstractCellGrid {

  private static final long serialVersionUID = 1L;

  private Result result;

  public ResultCellGrid( Result result ) {
    this.result = result;
  }

  public List<Position> getColumnPositions() {
    return result.getAxes()[0].getPositions();
  }

  public List<Position> getRowPositions() {
    // Indexing the axes array at 1 throws ArrayIndexOutOfBoundsException when the result has fewer
    // than two axes, so callers check getAxisCount first, as print does.
    return result.getAxes()[1].getPositions();
  }

  public int getAxisCount() {
    return result.getAxes().length;
  }

  public Cell getCell( int x ) {
    return result.getCell( new int[] { x } );
  }

  public Cell getCell( int x, int y ) {
    return result.getCell( new int[] { x, y } );
  }
}
