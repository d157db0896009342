package com.calrodor.analyzer.olap.grid;

import com.calrodor.analyzer.member.CellGrid;

import java.io.PrintWriter;
import java.io.Serializable;

import mondrian.olap.Cell;

/**
 * Shared part of the cell grids: the debug dump, one line per row position (a single line when
 * the grid has one axis).
 */
public abstract class AbstractCellGrid implements CellGrid, Serializable {

  private static final long serialVersionUID = 1L;

  public void print( PrintWriter pw ) {
    int columns = getAxisCount() > 0 ? getColumnPositions().size() : 0;
    int rows = getAxisCount() > 1 ? getRowPositions().size() : 1;
    for ( int y = 0; y < rows; y++ ) {
      for ( int x = 0; x < columns; x++ ) {
        Cell cell = getAxisCount() > 1 ? getCell( x, y ) : getCell( x );
        pw.print( x > 0 ? "\t" : "" );
        pw.print( cell.getFormattedValue() );
      }
      pw.println();
    }
    pw.flush();
  }
}
