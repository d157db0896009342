/*
 * Indexes the dimensions and attributes placed on one report axis or on the slicer, and remembers
 * the order in which dimensions were added. Callers register each dimension with addDimension and
 * each attribute with addAttribute separately; addMember then routes Mondrian members to the
 * dimension whose name matches the member's hierarchy unique name. getDimensions and
 * getDisplayedAttributes rebuild lists in insertion order by sorting with
 * DimensionOrderComparator, since the HashMap keeps no order of its own.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mondrian.olap.Member;

/** Represents the Columns, Rows, or Slicer dimension and attributes (a.k.a. hierachy and levels, respectively) */
public class ReportDimensionSet  implements Serializable {

	private static final long serialVersionUID = -6075121487014804229L;
	
	public enum Placement {
		 ROW, COLUMN, SLICER;
	}

	/**
	 * For addMember to find a dimension, its name must equal the member's hierarchy unique name.
	 */
	private Map<String, ReportDimension> dimensionsByName = new HashMap<String, ReportDimension>();	
	
	private Map<String, ReportLevel> attributesByName = new HashMap<String, ReportLevel>();
	
	/**
	 * Insertion position per dimension name: the first dimension added gets 0, the second 1, and
	 * so on.
	 */
	private Map<String, Integer> dimensionPositions = new HashMap<String, Integer>();
	
	/** Indicates whether this dimension set is for row, columns, or slicer */
	private Placement placement;

	public ReportDimensionSet(Placement placement) {
		this.placement = placement;
	}
	
	/** Adds the dimension. The caller is responsible for adding the child ReportLevels (i.e.- attributes) */
	public void addDimension(ReportDimension dim) {	
		dimensionPositions.put(dim.getName(), dimensionsByName.size());
		dimensionsByName.put(dim.getName(), dim);
	}	
	
	/** Adds an attribute. Duplicate attribute names are rejected. */
	public void addAttribute(ReportLevel attribute) {
		// Names must be unique across every dimension in this set, not just within one dimension.
		if (attributesByName.containsKey(attribute.getName())) {
			throw new RuntimeException("A report may not contain duplicate attributes: " + attribute.getName());
		}				
		attributesByName.put(attribute.getName(), attribute);
	}
	
	public void addMember(Member member) {
		
		String dimName = member.getHierarchy().getUniqueName();
		ReportDimension dim = dimensionsByName.get(dimName);
		// The dimension must have been registered through addDimension before its members arrive.
		dim.bindMondrianMember(member);
	}
	
	public List<ReportDimension> getDimensions() {
		List<ReportDimension> result = new ArrayList<ReportDimension>();
		result.addAll(dimensionsByName.values());
		// Sorting restores insertion order, e.g. dimensions added as A, B, C come back as A, B, C
		// whatever their hash order.
		Collections.sort(result, new DimensionOrderComparator(this));		
		return result;
	}
	public ReportDimension getDimension(String dimName) {
		return dimensionsByName.get(dimName);
	}	
	public List<ReportLevel> getDisplayedAttributes() {
		List<ReportLevel> result = new ArrayList<ReportLevel>();
		// Skips the measures dimension and any level not flagged as displayed, keeping dimension
		// order and each dimension's member order.
		for (ReportDimension dimension : getDimensions()){
			if (dimension.isMeasures())
				continue;
			
			Collection<ReportLevel> members = dimension.getMembers();
			for (ReportLevel level : members) {
				if (!level.isDisplayed())
					continue;
				result.add(level);
			}		
		}
		return result;
	}

	public Integer getDimensionPosition(String name) {
		return dimensionPositions.get(name);
	}

	public int getAttributeOrdinal(String name) {
		// The name must have been registered through addAttribute.
		return getAttribute(name).getColumnIndex();
	}

	public ReportLevel getAttribute(String name) {
		return attributesByName.get(name);
	}
	
	/** Returns the number of dimensions included in this report including the measured dimension */
	public int getDimensionCount() {
		return dimensionsByName.size();
	}
	/** Returns the number of non-measure dimensions included in this report */
	public int getNonMeasureCount() {
		// Counts every dimension except measures, so the result is getDimensionCount minus the
		// number of measures dimensions.
		int count = 0;
		for (ReportDimension dim : dimensionsByName.values() ) {
			if (dim.isMeasures()) {
				continue;
			}
			count++;
		}
		return count;
	}
		
	public String toString() {
		return dimensionsByName.values().toString();
	}

	public Placement getPlacement() {
		return placement;
	}
	
	public static class DimensionOrderComparator implements Comparator<ReportDimension> {
		
		private ReportDimensionSet dimensionSet;
		
		public DimensionOrderComparator(ReportDimensionSet dimensionSet) {
			this.dimensionSet = dimensionSet;			
		}
		
		public int compare(ReportDimension dim1, ReportDimension dim2) {
			int d1Pos = dimensionSet.getDimensionPosition(dim1.getName());
			int d2Pos = dimensionSet.getDimensionPosition(dim2.getName());
			// Positions are unboxed from the map, so both dimensions must belong to this set; e.g.
			// positions 2 and 0 give 2, placing the second dimension first.
			return d1Pos - d2Pos;
		}
	}		
}
