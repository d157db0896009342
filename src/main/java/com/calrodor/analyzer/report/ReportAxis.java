package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.ReportFormatType;
import com.calrodor.analyzer.schema.report.ReportTypeEnum;
import com.calrodor.analyzer.schema.report.SortOrderEnum;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mondrian.olap.Cube;
import mondrian.olap.Level;

/** Wrapper class for a row axis or column axis */
public class ReportAxis  implements Serializable {

	private static final long serialVersionUID = 2186968055633071396L;
		
	/** Enum that determines 'ROW' or 'COLUMN' axis type */
	public enum AxisType {
		ROW, COLUMN;
	}

	private ReportModel request;
	private AnalysisAreaManager areaManager;
	private Cube cube;
	
	private AxisType axisType;		

	/**
	 * Dimensions are kept in first-seen order; dimensionIndexes holds each one's position in this
	 * list.
	 */
	private List<DimensionGroup> dimensions = new ArrayList<DimensionGroup>();
	private Map<String,Integer> dimensionIndexes = new HashMap<String,Integer>();
	private Map<String,DimensionGroup> dimensionsByName = new  HashMap<String,DimensionGroup>();
	private Map<String,SortField> levelsByName = new HashMap<String,SortField>();
		
	
	private List<SortField> levels = new ArrayList<SortField>();

	public ReportAxis(AxisType axisType, ReportModel request, AnalysisAreaManager areaManager, Cube cube) {

		this.request = request;
		this.areaManager = areaManager;
		this.axisType = axisType;
		this.cube = cube;		
		init();
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<SortField> getLevels() {
		return levels;
	}
	
	public List<DimensionGroup> getDimensions() {
		return Collections.unmodifiableList(dimensions);
	}

	/** Returns all levels for all non-measure dimensions */
	public List<SortField> getNonMeasureLevels() {		
		
		List<SortField> result = new ArrayList<SortField>();		
		
		for (DimensionGroup dimension : dimensions) {						
			if (dimension.isMeasures())
				continue;
			
			List<SortField> children = dimension.getChildren();
			for (SortField child : children) {
				result.add(child);
			}
		}
		
		return result;
	}
	
	public boolean hasMeasures() {		
		boolean hasMeasures = false;
		for (DimensionGroup dim : dimensions) {						
			if (dim.isMeasures()) {
				hasMeasures =  true;
				break;
			}
		}
		return hasMeasures;
	}
		
	public Integer getDimensionIndex(String name) {
		return dimensionIndexes.get(name);
	}
	
	/** Retrieve level using 'unique name' of level. */
	public SortField getLevelByName(String name) {
		return levelsByName.get(name);
	}


	/** Builds the dimensions and levels of this axis from the report's row or column attributes. */
	private void init() {

		SortField last = null;
		
		// Each attribute's formula is a level unique name; its first bracket part picks the
		// dimension group.
		List<Attribute> attrs = (axisType == AxisType.ROW) ? request.getRowAttributeList() : request.getColumnAttributeList();

		for (Attribute attr : attrs) {
		
			String name = attr.getFormula();			
			boolean showSubtotal = shouldShowSubtotal(attr);
			
			addLevel(name, attr.getSortOrderEnum(), showSubtotal);
		}
		
		// add dummy measure level
		if (axisType == AxisType.COLUMN) {
			String name = "[Measures].[MeasuresLevel]";			
			addLevel(areaManager.getHierarchyLevel(cube, name).getUniqueName(), SortOrderEnum.ASC, false);
		}
		
		// the last level of the last dimension is never sortable
		if (dimensions.size() > 0) {
			DimensionGroup lastdim = dimensions.get(dimensions.size() - 1);
			last = lastdim.getLastChild();
			last.setSortable(false);
		}
	}
	
	public AxisType getAxisType() {
		return axisType;
	}

	private void addLevel( String name, SortOrderEnum sortEnum, boolean enableSubtotal) {
		
		String dimName = MdxBuilder2.getFirstBracketPart(name);
		DimensionGroup dimension = dimensionsByName.get(dimName);
		if (dimension  == null) {
			dimension = new DimensionGroup(dimName);
			// The index is taken before the add, so it equals this dimension's position in the
			// list.
			dimensionIndexes.put(dimName, dimensions.size());
			dimensions.add(dimension);
			dimensionsByName.put(dimName,  dimension);
		}
		
		SortField level = new SortField(name, dimension, lookupLevel(name));
		level.setSortOrderEnum(sortEnum);
		
		levels.add(level);
		// A repeated level name replaces the map entry, but both levels stay in the list and the
		// group.
		this.levelsByName.put(level.getName(), level);
		
		dimension.addChild(level);

		// Sortability follows the subtotal flag computed by shouldShowSubtotal.
		level.setSortable(enableSubtotal);		
	}

	private Level lookupLevel(String name) {
		return areaManager.getHierarchyLevel(cube, name);
	}

	private boolean shouldShowSubtotal(Attribute attr) {
		boolean showSubtotal = attr.isShowSubtotal();
		// && binds tighter than ||: subtotals are off when the model disables them, or for an HTML
		// chart.
		if (!request.isShowSubTotals() || request.getFormatType() == ReportFormatType.HTML && request.getReportTypeEnum() == ReportTypeEnum.CHART) {
			// Do not show subtotals in the following cases:
			// _) The overall model subtotal property is set to false
			// _) The report is a chart and will be displayed in the html page.
			showSubtotal = false;
		}
		return showSubtotal;
	}
	
}
