package com.calrodor.analyzer.report.render;

import java.io.Serializable;

import mondrian.olap.Cell;

// data structure used to build chart datasets: holds the keys and cells of one chart item
public class CellItemInfo implements Serializable{
	private static final long serialVersionUID = -2640809807230399736L;
	/**
	 * members[0] is the series key and members[1] the category key. cells[0] is the value, and
	 * cells[3], when present, holds the color measure.
	 */
	public SeriesKey[] members;
	public Cell[] cells; 
}
