/*
 * Indexes the chart zones of a report layout. Each rows, color and multi entry is resolved by
 * findAttribute into parallel axis-type, index and attribute arrays, and recorded in indexCache
 * with a zone code (1 rows, 0 color, -1 multi) and its position. The constructor also finds where
 * the x, y and optional colour measures sit in model.measures. The key methods then build series,
 * category and row keys from two cell contexts, using the colour, multi and row arrays
 * respectively.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportAxis;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Measure;

import java.util.List;
import java.util.Map;

class ChartItemIndex extends ReportLayoutBase {
	private ReportAxis.AxisType[] rowItems;
	private int[] rowIndexes;
	private Attribute[] rowAttributes;

	private ReportAxis.AxisType[] colorItems;
	private int[] colorIndexes;
	private Attribute[] colorAttributes;

	/**
	 * Positions in model.measures; -1 means the measure was not found, and for colour also that
	 * colouring is not by a measure.
	 */
	private int xOffset = -1;
	private int yOffset = -1;
	private int colorOffset = -1;

	private ReportAxis.AxisType[] multiItems;
	private int[] multiIndexes;
	private Attribute[] multiAttributes;
	private int colorCount = 0;

	ChartItemIndex(ReportData reportContext, ChartRenderer model){
		super(reportContext, model);

		List al = getRequiredZone("rows");
		int rowCount = al.size();

		// determine type and index of each attribute
		rowItems = new ReportAxis.AxisType[rowCount];
		rowIndexes = new int[rowCount];
		rowAttributes = new Attribute[rowCount];

		for (int i = 0; i < rowCount; i++){
			findAttribute((String) al.get(i), i, rowItems, rowIndexes, rowAttributes);

			((Map) indexCache).put(al.get(i), new int[]{
				1, i
			});
		}
		// color data
		String colorMeasureId = null;

		colorCount = 0;

		al = getZone("color", false);
		if (al.size() > 0){
			String firstItem = (String) al.get(0);

			// A colour zone led by a measure means colouring by that measure: colorCount stays 0,
			// so no colour attributes are indexed and series keys are built from none.
			if (firstItem.indexOf("[MEASURE:") == 0){

				colorMeasureId = firstItem;
			}
			else{

				// Otherwise every colour entry is treated as an attribute.
				colorCount = al.size();
			}
		}

		colorItems = new ReportAxis.AxisType[colorCount];
		colorIndexes = new int[colorCount];
		colorAttributes = new Attribute[colorCount];

		for (int i = 0; i < colorCount; i++){
			findAttribute((String) al.get(i), i, colorItems, colorIndexes, colorAttributes);
			((Map) indexCache).put(al.get(i), new int[]{
				0, i
			});
		}

		// category (multi) data
		al = getZone("multi", true);
		int multiCount = al.size();
		multiItems = new ReportAxis.AxisType[multiCount];
		multiIndexes = new int[multiCount];
		multiAttributes = new Attribute[multiCount];

		for (int i = 0; i < multiCount; i++){
			findAttribute((String) al.get(i), i, multiItems, multiIndexes, multiAttributes);
			((Map) indexCache).put(al.get(i), new int[]{
				-1, i
			});
		}

		// find X and Y measures
		al = getRequiredZone("x");
		// Only the first entry of the x and y zones is used.
		String xMeasureId = (String) al.get(0);
		al = getRequiredZone("y");
		String yMeasureId = (String) al.get(0);

		for (int i = 0; i < model.measures.size(); i++){
			Measure m = model.measures.get(i);
			if (xMeasureId.equals(m.getId())){
				this.xOffset = i;
			}

			if (yMeasureId.equals(m.getId())){
				this.yOffset = i;
			}
			// When colorMeasureId is null this never matches, leaving colorOffset at -1.
			if (m.getId().equals(colorMeasureId)){
				this.colorOffset = i;
			}
		}
	}

	@Override
	SeriesKey createSeriesKey(CellContext xCtx, CellContext yCtx){
		return buildKey(xCtx, yCtx, colorItems, colorIndexes, colorAttributes);
	}

	int getXOffset(){
		return xOffset;
	}

	int getYOffset(){
		return yOffset;
	}

	int getColorOffset(){
		return colorOffset;
	}

	SeriesKey compareRows(CellContext a, CellContext b){
		return buildKey(a, b, rowItems, rowIndexes, rowAttributes);
	}

	@Override
	SeriesKey createCategoryKey(CellContext xCtx, CellContext yCtx){
		return buildKey(xCtx, yCtx, multiItems, multiIndexes, multiAttributes);
	}

	public int getColorCount(){
		return this.colorCount;
	}
}
