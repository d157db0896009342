package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportAxis;
import com.calrodor.analyzer.report.ReportAxis.AxisType;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Measure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mondrian.olap.Member;

/**
 * Locates the attributes of the layout zones on the report's row and column axes and builds series
 * keys from them.
 */
abstract class ReportLayoutBase {
	
	ReportModel definition;
	ChartRenderer owner;
	
	ReportLayoutBase(ReportData report, ChartRenderer owner){
		definition = report.getModel();
		this.owner = owner;
	}
	
	/**
	 * Subclasses fill this by zone name. getCachedIndexes returns null for a zone never stored.
	 */
	Map<String, int[]> indexCache = new HashMap<String, int[]>();
	
	int[] getCachedIndexes( String zone ){
		return indexCache.get(zone);
	}
	
	/**
	 * This method finds the specified attribute in either the column or row axis of the
	 * report model. The result is returned by populating the indexes array with an index
	 * into the appropriate attribute list.
	 * 
	 * @param formula The name of the attribute to be found
	 * @param position An index giving the position of this attribute in the visualization 
	 * @param axisTypes an array with the axis types (col or row)
	 * @param indexes an array with the indexes into the attribute lists
	 * @param attrArray optional results array, supplied only if a result is required
	 */
	void findAttribute(String formula, int position, ReportAxis.AxisType[] axisTypes, int[] indexes, Attribute[] attrArray){

		// check col axis
		List<Attribute> cols = definition.getColumnAttributeList();
		// The column axis is searched first, so a formula present on both axes resolves to the
		// column. Within an axis, the first match is used. axisTypes, indexes and any attrArray
		// must have room at position.
		for (int i = 0; i < cols.size(); i++) {
			if ( cols.get(i).getFormula().equals(formula)) {
				axisTypes[position] = AxisType.COLUMN;
				indexes[position] = i;
				if( attrArray != null ){
					attrArray[position] = cols.get(i);
				}
				return;
			}
		}

		// check row axis
		List<Attribute> rows = definition.getRowAttributeList();
		for (int i = 0; i < rows.size(); i++) {
			if ( rows.get(i).getFormula().equals(formula)) {
				axisTypes[position] = AxisType.ROW;
				indexes[position] = i;
				if( attrArray != null ){
					attrArray[position] = rows.get(i);
				}
				return;
			}
		}

		// A formula found on neither axis is an error rather than a skipped position.
		throw new RenderStateException(
				"Unable to find viz attribute " + formula + " in report definiton");

	}

	/**
	 * Creates a series key from the members at the given attribute positions,
	 * taken from the column or the row context according to the axis type.
	 * 
	 * @param colContext an endpoint on the column axis
	 * @param rowContext an endpoint on the row axis
	 * @param axisTypes an array with the axis types (col or row)
	 * @param indexes an array with the indexes into the attribute lists
	 * @param attrs the attributes in the visualization
	 * @return the key, or SeriesKey.EMPTY when there are no attributes
	 */
	SeriesKey buildKey(CellContext colContext, CellContext rowContext, AxisType[] axisTypes, int[] indexes, Attribute[] attrs){
		if( axisTypes.length == 0){
			return SeriesKey.EMPTY;
		}
		// indexes and axisTypes are read pairwise, so they must be the same length.
		Member[] seriesMembers = new Member[axisTypes.length];
		for (int i = 0; i < indexes.length; i++) {
			if( axisTypes[i] == AxisType.COLUMN ) {
				seriesMembers[i] = colContext.getMembers()[indexes[i]];
			}
			else{
				seriesMembers[i] = rowContext.getMembers()[indexes[i]];
			}
		}
		SeriesKey key = new SeriesKey(seriesMembers, owner, attrs);
		return key; 
	}

	/**
	 * Creates the SeriesKey that identifies the chart series of a cell.
	 * 
	 * @param cellY The row position of the measure cell that needs to be displayed
	 * @param cellX The column position of the measure cell that needs to be displayed
	 */
	abstract SeriesKey createSeriesKey( CellContext cellY, CellContext cellX );
	abstract SeriesKey createCategoryKey( CellContext cellY, CellContext cellX );

	/**
	 * Returns a layout zone, which may not be empty for this chart type.
	 * 
	 * @param zone The name of the layout zone
	 * @return an ordered list of attribute names
	 * @throws RenderStateException if the zone is empty
	 */
	List<String> getRequiredZone(String zone) {
		List<String> attrs = getZone(zone, false);
		if( attrs.size() == 0 ){
			throw new RenderStateException("Required layout zone is empty: " + zone);
		}
		return attrs;
	}

	/**
	 * An optional zone can be blank for this chart type. 
	 * 
	 * @param zone The name of the layout zone
	 * @param attributesOnly true to leave out the measures in the zone
	 * @return an ordered list of attribute formulas and measure ids
	 */
	List<String> getZone(String zone, boolean attributesOnly){
		return getZoneFormulas(definition, zone, attributesOnly);
	}
	/**
	 * Collects the formulas of the row and column attributes and, unless
	 * attributesOnly is set, the ids of the measures in the given zone,
	 * ordered by their ordinal in the zone.
	 */
	public static List<String> getZoneFormulas(ReportModel report, String zone, boolean attributesOnly){
		// Entries are keyed by gembar ordinal, so a later entry with the same ordinal replaces an
		// earlier one. They are added as rows, then columns, then measures.
		TreeMap<Integer,String> sortedByOrdinal = new TreeMap<Integer, String>();
		List<Attribute> ys = report.getRowAttributeList();
		for (int i = 0; i < ys.size(); i++) {
			Attribute a = ys.get(i);
			if( zone.equals(a.getGembarId()) ){
				sortedByOrdinal.put(a.getGembarOrdinal().intValue(), a.getFormula());
			}
		}
		ys = report.getColumnAttributeList();
		for (int i = 0; i < ys.size(); i++) {
			Attribute a = ys.get(i);
			if( zone.equals(a.getGembarId()) ){
				sortedByOrdinal.put(a.getGembarOrdinal().intValue(), a.getFormula());
			}
		}
		if( !attributesOnly ){
			List<Measure> measures = report.getMeasureList();
			for (int i = 0; i < measures.size(); i++) {
				Measure m = measures.get(i);
				if( zone.equals(m.getGembarId()) ){
					sortedByOrdinal.put(m.getGembarOrdinal().intValue(), m.getId());
				}
			}
		}
		// Returned in ascending ordinal order. For example, ordinals 2, 0, 1 come back as 0, 1, 2.
		List<String> attrList = new ArrayList<String>(sortedByOrdinal.values());
		return attrList;
	}

}
