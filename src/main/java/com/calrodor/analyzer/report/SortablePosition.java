/*
 * Wraps a result position with its index in the unsorted results, an aggregation type and a
 * non-visual-totals flag. Instances order by aggregation type first, then visual totals before
 * non-visual ones.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;

import mondrian.olap.Position;

import com.calrodor.analyzer.report.mdx.MdxConstants;

class SortablePosition implements Serializable, Comparable {
	private static final long serialVersionUID = -6128058699558485044L;

	private Position position;

	//index of this position in the original results before sorting
	private int index;

	private MdxConstants.AggregateType sortKey;  
	/**
	 * When true, this position sorts after one that has the same aggregation type and a false
	 * flag.
	 */
	private boolean useNonVisualTotals;

	public SortablePosition(Position position, int index, MdxConstants.AggregateType sortKey, boolean useNonVisualTotals) {
		super();
		this.position = position;
		this.index = index;
		this.sortKey = sortKey;
		this.useNonVisualTotals = useNonVisualTotals;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Position getPosition() {
		return position;
	}

	public MdxConstants.AggregateType getSortKey() {
		return sortKey;
	}

	public void setSortKey(MdxConstants.AggregateType sortKey) {
		this.sortKey = sortKey;
	}

	public boolean isUseNonVisualTotals() {
		return useNonVisualTotals;
	}

	public void setUseNonVisualTotals(boolean useNonVisualTotals) {
		this.useNonVisualTotals = useNonVisualTotals;
	}

    public int compareTo(Object o) {
        SortablePosition other = (SortablePosition) o;
        // Aggregation types order by the enum's declaration order.
        int compareTo = sortKey.compareTo(other.sortKey);
        if (compareTo != 0) {
            return compareTo;
        }
        // visual totals sort before non-visual totals
        if (!useNonVisualTotals && other.useNonVisualTotals) {
            return -1;
        }
        if (useNonVisualTotals && !other.useNonVisualTotals) {
            return 1;
        }
        // The same aggregation type and the same flag compare equal, so a sorted set such as
        // TreeSet keeps only the first such position added.
        return 0;
    }

}
