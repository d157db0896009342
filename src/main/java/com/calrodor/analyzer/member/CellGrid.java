package com.calrodor.analyzer.member;

import java.io.PrintWriter;
import java.util.List;

import mondrian.olap.Cell;
import mondrian.olap.Position;

/**
 * A query result seen as a grid: column positions are axis 0, row positions axis 1. getCell(x, y)
 * takes x over axis 0 and y over axis 1.
 */
public interface CellGrid {

  List<Position> getColumnPositions();

  List<Position> getRowPositions();

  int getAxisCount();

  Cell getCell( int x );

  Cell getCell( int x, int y );

  void print( PrintWriter pw );
}
