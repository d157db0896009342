/*
 * Wraps a Mondrian level for a report with its display name, owning ReportDimension, column index,
 * visibility, sort order, totals and displayed flags. It also keeps an ordered list of members in
 * which no unique name repeats. Instances compare and print by name alone.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.schema.report.SortOrderEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mondrian.olap.DimensionType;
import mondrian.olap.Level;
import mondrian.olap.Member;

public class ReportLevel implements Serializable,Comparable {
	private static final long serialVersionUID = 7633541052436516591L;
	private String name;
	private int columnIndex;
	private ReportDimension hierarchy;
	private boolean visible = true;
	private Level level;
	private SortOrderEnum sortOrderEnum = SortOrderEnum.ASC;
	private boolean showTotals = false;
	private boolean displayed = false;
	private List<Member> members = new ArrayList<Member>();
	/**
	 * Index by unique name that addMember uses to reject duplicates, while members keeps insertion
	 * order.
	 */
	private Map<String,Member> memberIndex = new HashMap<String,Member>();

	public ReportLevel(String name, ReportDimension r,  Level level){
		this.name = name;
		this.hierarchy = r;
		this.level = level;
		// The column index is one past the level depth, so depth 0 gives column 1.
		columnIndex = level.getDepth() + 1;
	}

	public String getName() {
		return name;
	}

	public int compareTo(Object o) {
		// Throws ClassCastException for anything other than a ReportLevel; two levels with the
		// same name compare equal even under different dimensions.
		ReportLevel other = (ReportLevel) o;
		return name.compareTo(other.getName());
	}
	
	public void addMember(Member m) {
		// A later member whose unique name has already been seen is ignored, so the first one is
		// kept.
		if(!memberIndex.containsKey(m.getUniqueName())) {
			members.add(m);
			memberIndex.put(m.getUniqueName(), m);
		}
	}
	
	public List<Member> getMembers() {
		// Callers get a read-only view that still shows members added later.
		return Collections.unmodifiableList(members);
	}
	
	public int getColumnIndex(){
		return columnIndex;
	}
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public ReportDimension getHierarchy() {
		return hierarchy;
	}

	@Override
	public String toString(){
		return this.name;
	}

	public SortOrderEnum getSortOrderEnum() {
		return sortOrderEnum;
	}

	public void setSortOrderEnum(SortOrderEnum sortOrderEnum) {
		this.sortOrderEnum = sortOrderEnum;
	}
	
	public boolean isTime() {
		// True only when the level's dimension is typed as a time dimension.
		if (this.level.getDimension().getDimensionType() == DimensionType.TimeDimension)
			return true;
		return false;
	}

	public boolean isShowTotals() {
		return showTotals;
	}

	public void setShowTotals(boolean showTotals) {
		this.showTotals = showTotals;
	}

	public boolean isDisplayed() {
		return displayed;
	}

	public void setDisplayed(boolean displayed) {
		this.displayed = displayed;
	}

	/**
	 * @return the level
	 */
	public Level getLevel() {
		return level;
	}
	
}
