package com.calrodor.analyzer.olap.grid;

import java.util.Collections;
import java.util.List;

import mondrian.olap.Cell;
import mondrian.olap.Position;

/**
 * The grid of a query that is parsed but not run: no axes, no positions and no cells.
 */
public class EmptyCellGrid extends AbstractCellGrid {

  private static final long serialVersionUID = 1L;

  public List<Position> getColumnPositions() {
    return Collections.emptyList();
  }

  public List<Position> getRowPositions() {
    return Collections.emptyList();
  }

  public int getAxisCount() {
    return 0;
  }

  public Cell getCell( int x ) {
    return null;
  }

  public Cell getCell( int x, int y ) {
    return null;
  }
}
