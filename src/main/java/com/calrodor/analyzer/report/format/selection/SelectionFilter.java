/*
 * Decides whether a chart series or a table cell falls inside the report's current selection. The
 * constructor keeps the model's selection list and picks out its legend-type items; matchesLegend
 * tests a series key against those legend items and matchesSelection tests a cell against every
 * item. An item matches when each of its members, located through the renderer's getIndexes, has
 * the same unique name as the member found at that position. Either test passes when its list is
 * empty.
 */
package com.calrodor.analyzer.report.format.selection;

import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.render.CellItemInfo;
import com.calrodor.analyzer.report.render.ChartRenderer;
import com.calrodor.analyzer.report.render.SeriesKey;
import com.calrodor.analyzer.schema.report.SelectionItem;
import com.calrodor.analyzer.schema.report.SelectionItemEnum;
import com.calrodor.analyzer.schema.report.SelectionMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mondrian.olap.Member;

public class SelectionFilter implements Serializable
{
    private static final long serialVersionUID = -7464534597487034120L;

    /**
     * Only the list reference is kept, so later changes to the model's selection list show up in
     * matchesSelection, while legendItems is a separate list filled once here and does not follow
     * them.
     */
    public SelectionFilter(ReportModel model, ChartRenderer formulaResolver)
    {
        this.selectionItems = model.getSelectionItemList();
        this.formulaResolver = formulaResolver;
        for (SelectionItem si : selectionItems) {
            if (si.getType() == SelectionItemEnum.LEGEND_ITEM) {
                legendItems.add(si);
            }
        }
    }
    ChartRenderer formulaResolver;

    List<SelectionItem> selectionItems;

    List<SelectionItem> legendItems = new ArrayList<SelectionItem>();

    int index;

    public boolean matchesLegend(SeriesKey key)
    {
        // If there aren't any filters specified, report everything as a match
        if (legendItems.isEmpty()) {
            return true;
        }
        
        for (SelectionItem item : legendItems) {
            if (matchesItemTuple(item, key)) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesSelection(CellItemInfo ci)
    {
        if (selectionItems.isEmpty()) {
            return true;
        }
        for (SelectionItem item : selectionItems) {
            if (matchesItem(item, ci)) {
                return true;
            }
        }
        return false;
    }

    private boolean matchesItem(SelectionItem item, CellItemInfo ci)
    {
        for (SelectionMember sm : item.getSelectionMember()) {
            int[] position = formulaResolver.getIndexes(sm.getFormula());
    
            // position[0] picks the cell's member group and position[1] the member inside it; an
            // item with no members matches any cell.
            Member m = ci.members[position[0]].getMembers()[position[1]];
            if (!sm.getMember().equals(m.getUniqueName())) {
                return false;
            }
        }
        return true;
    }

    private boolean matchesItemTuple(SelectionItem item, SeriesKey key)
    {
        for (SelectionMember sm : item.getSelectionMember()) {
            int[] position = formulaResolver.getIndexes(sm.getFormula());
    
            // Only position[1] is used here, because a series key exposes a single flat member
            // array.
            Member mt = key.getMembers()[position[1]];
            if (!sm.getMember().equals(mt.getUniqueName())) {
                return false;
            }
        }
        return true;
    }
}
