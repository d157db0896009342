/*
 * Derives a report's row and column axis layout from named field zones chosen by report type, and
 * keeps per-dimension axis types, member positions and attributes for building series keys. The
 * constructor calls initFieldNames first, expands each zone through getZone into dimension names,
 * and resolves each name with findAttribute into parallel arrays. It also records each name in
 * indexCache with its axis and position. The column arrays get one extra trailing slot for the
 * measure column. Series keys come from buildKey over the column arrays, and row keys over the row
 * arrays; category keys are not supported.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportAxis.AxisType;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.ChartTypeEnum;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.ReportTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * AxisLayout is a subclass of ReportLayoutBase
 */
class AxisLayout extends ReportLayoutBase {
	
	private AxisType[] rowAxisTypes;
	/**
	 * Parallel to rowAxisTypes and rowAttributes; all three have one entry per row dimension, in
	 * zone order.
	 */
	private int[] rowAxisIndexes;  // identifies a member at the position on the axis defined by the axis type
	private Attribute[] rowAttributes;
	private AxisType[] columnAxisTypes;
	/**
	 * One slot longer than columnAttributes: the last slot holds the COLUMN axis type and the
	 * column attribute count.
	 */
	private int[] columnAxisIndexes;  // identifies a member at the position on the axis defined by the axis type 
	private Attribute[] columnAttributes;
	private ReportData reportContext;
	private Set<String> gembarMeasureIds;
	private int rowDimensionCount;
	private int columnDimensionCount;
	private int measureCount;

	/**
	 * Zone names read in order; set by initFieldNames and null until it runs, and still null for
	 * report types other than PIVOT, CHART or JSON.
	 */
	String[] rowFieldNames = null;
	String[] columnFieldNames = null;
	
	/** 
	 * Number of leading row dimensions that come from the "multi" zone
	 */
	private int multiDepth = 0;
	
	AxisLayout(final ReportData reportContext, final ChartRenderer renderer) {
		super(reportContext, renderer);

		this.reportContext = reportContext;
		
		// Must come before the zone loops, which iterate these arrays.
		initFieldNames();
		
	    List<String> rowNames = new ArrayList<String>();

		for (String rowFieldName : rowFieldNames) {
			List<String> l = getZone(rowFieldName, true);
			rowNames.addAll(l);
			// The multi zone's names are added first for every report type that sets it, so
			// multiDepth counts the leading row dimensions buildMultiKey reads.
			if (rowFieldName.equals("multi")) {
				multiDepth = l.size();
			}
		}
		
		List<String> columnNames = new ArrayList<String>();

		for (String columnFieldName : columnFieldNames) {
			columnNames.addAll(getZone(columnFieldName, true));
		}
		
		this.rowDimensionCount = rowNames.size();
	    rowAxisTypes = new AxisType[this.rowDimensionCount];
	    rowAxisIndexes = new int[this.rowDimensionCount];
	    rowAttributes = new Attribute[this.rowDimensionCount];
	    
	    for (int columnN = 0; columnN < this.rowDimensionCount; columnN++) {
	    	findAttribute(rowNames.get(columnN), columnN, rowAxisTypes, rowAxisIndexes, rowAttributes);
			// Cached as {axis, position}, with 1 marking a row dimension and 0 a column one; a
			// name present in both zones keeps the column entry written later.
			indexCache.put(rowNames.get(columnN), new int[] {1, columnN});
	    }
	    this.columnDimensionCount = columnNames.size();
	    columnAxisTypes = new AxisType[this.columnDimensionCount + 1];
	    columnAxisIndexes = new int[this.columnDimensionCount + 1];
	    columnAttributes = new Attribute[this.columnDimensionCount];
		
	    for (int columnN = 0; columnN < this.columnDimensionCount; columnN++) {
	    	findAttribute(columnNames.get(columnN), columnN, columnAxisTypes,columnAxisIndexes, columnAttributes);
			indexCache.put(columnNames.get(columnN), new int[] {0, columnN});
		}
	    columnAxisTypes[columnAxisTypes.length - 1] = AxisType.COLUMN;
	    // The extra slot's index equals the column attribute count, e.g. 2 when two column
	    // attributes are defined.
	    columnAxisIndexes[columnAxisIndexes.length - 1] = definition.getColumnAttributeList().size();

		// which measures have a gembar id ?
		this.gembarMeasureIds = new HashSet<String>();
		this.measureCount = definition.getVisibleMeasures().size();
		for (Measure measure : definition.getVisibleMeasures()) {
			if (measure.getGembarId() != null) {
				gembarMeasureIds.add(measure.getId());
			}
		}
	}
	
	/**
	 * Finds the measure through the cell's measure member unique name; an unknown measure gives
	 * false rather than an error.
	 */
	boolean isGembarMeasure(final CellContext context) {
		String uniqueName = context.getMeasureMember().getUniqueName();
		Measure measure = this.reportContext.getMeasure(uniqueName);
		if (measure == null) {
			return false;
		}
		return gembarMeasureIds.contains(measure.getId());
	}
	
	@Override
	SeriesKey createSeriesKey(final CellContext rowContext, final CellContext context) {
		return buildKey(rowContext, context, columnAxisTypes, columnAxisIndexes, columnAttributes);
	}
	
	SeriesKey resolveRowKey(final CellContext rowContext, final CellContext context) {
		return buildKey(rowContext, context, rowAxisTypes, rowAxisIndexes, rowAttributes);
	}
	
	@Override
	SeriesKey createCategoryKey(final CellContext rowContext, final CellContext context) {
		// Category keys are not built by this layout; any call throws.
		throw new IllegalStateException();
	}

	Attribute[] getColumnAttributes() {
		return this.columnAttributes;
	}
	
	Attribute[] getRowAttributes() {
		return this.rowAttributes;
	}
	
	public int getRowDimensionCount() {
		return rowDimensionCount;
	}

	public int getColumnDimensionCount() {
		return columnDimensionCount;
	}

	public int getMeasureCount() {
		return measureCount;
	}
	
	public void initFieldNames() {
		// Scatter charts use only the rows zone for rows and color for columns; other pivot and
		// chart types put multi before rows.
		if (definition.getReportTypeEnum() == ReportTypeEnum.PIVOT || definition.getReportTypeEnum() == ReportTypeEnum.CHART) {
	        if (definition.getChartType() == ChartTypeEnum.SCATTER) {
	        	rowFieldNames = new String[] {"rows"};
	    		columnFieldNames = new String[] {"color"};
	        } else {
	    		rowFieldNames = new String[] {"multi","rows"};
	    		columnFieldNames = new String[] {"columns"};
	        }
		}
		
		// For JSON, the first assignment is replaced below by a list that also holds every
		// attribute's lower-cased gembar id as an extra row zone.
		if (definition.getReportTypeEnum() == ReportTypeEnum.JSON) {
			rowFieldNames = new String[] {"multi","rows"};
			columnFieldNames = new String[] {"columns","color"};
		
				// collect the gembar ids of all column and row attributes
				
				Set<String> s = new HashSet<String>();
				for (Attribute a : definition.getColumnAttributeList()) {
					s.add(a.getGembarId().toLowerCase());
				}
				for (Attribute a : definition.getRowAttributeList()) {
					s.add(a.getGembarId().toLowerCase());
				}
	
				// Reserved zone names are dropped so they are not added twice. For example, ids
				// Year, multi and Region give [multi, rows, region, year].
				s.remove("multi");
				s.remove("rows");			
				s.remove("columns");
				s.remove("color");
				
				List<String> list = new ArrayList<String>();
				list.addAll(s);
				// Sorting fixes the order of the extra zones regardless of attribute order.
				Collections.sort(list);
				list.add(0, "multi");
				list.add(1, "rows");
				rowFieldNames = list.toArray(new String[] {});
				
				columnFieldNames = new String[] {"columns","color"};
		}
	}
	
	/**
	 * Joins the unique names of the first multiDepth key members with no separator, e.g. [A], [B]
	 * gives "[A][B]". Returns null when the multi zone is empty.
	 */
	String buildMultiKey(final SeriesKey key) {
		if (multiDepth == 0) {
			return null;
		}
		
		StringBuffer buffer = new StringBuffer();
		for (int i=0;i<multiDepth;i++) {
    		buffer.append(key.getMembers()[i].getUniqueName());
    	}
    	
    	return buffer.toString();
	}
	
	int getMultiDepth() {
		return this.multiDepth;
	}
}
