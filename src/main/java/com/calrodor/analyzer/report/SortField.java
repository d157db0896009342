/*
 * Describes one sort level of a report: its name, zone, Mondrian level and a depth one greater
 * than the level's own, plus a sortable flag that defaults to true and a sort order that defaults
 * to ascending.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.schema.report.SortOrderEnum;

import java.io.Serializable;

public class SortField implements Serializable {

    private static final long serialVersionUID = -7461770707122177232L;


    private String name;
    private DimensionGroup zone;
    private mondrian.olap.Level level;
    private int depth;
    /**
     * MemberOrderTracker only includes fields with this flag set when it reports changed sort
     * fields, and it skips that work when none are set.
     */
    private boolean sortable = true;
    private SortOrderEnum sortOrderEnum = SortOrderEnum.ASC;

    public SortField(String name, DimensionGroup zone, mondrian.olap.Level level) {
        this.name = name;
        this.zone = zone;
        this.level = level;
        // The depth is shifted by one from Mondrian's, so a level of depth 0 gives 1; a null level
        // throws NullPointerException here.
        this.depth = level.getDepth() + 1;
    }

    public String getName() {
        return name;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setSortable(boolean value) {
        this.sortable = value;
    }

    public mondrian.olap.Level getLevel() {
        return level;
    }

    public DimensionGroup getZone() {
        return zone;
    }

    /**
     * @return the sortOrderEnum
     */
    public SortOrderEnum getSortOrderEnum() {
        return sortOrderEnum;
    }

    /**
     * @param sortOrderEnum the sortOrderEnum to set
     */
    public void setSortOrderEnum(SortOrderEnum sortOrderEnum) {
        this.sortOrderEnum = sortOrderEnum;
    }

}
