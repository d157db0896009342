/*
 * Builds, compares and orders selection items and applies a click to the selection list held in
 * the report model. buildSelectionItem turns the series keys under a clicked point into one SELECT
 * item. applySelectionClick either removes a clicked item or merges the clicked set into the
 * model's list, using sameSelection for the removal match. SelectionItemComparator supplies an
 * ordering for sets of items.
 */
package com.calrodor.analyzer.report.format.selection;

import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.render.SeriesKey;
import com.calrodor.analyzer.schema.report.SelectionItem;
import com.calrodor.analyzer.schema.report.SelectionMember;
import com.calrodor.analyzer.schema.report.SelectionOpEnum;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import mondrian.olap.Member;

public class SelectionUtils implements Serializable
{
    private static final long serialVersionUID = -7126285087914383223L;

    /**
     * Each member becomes a pair of its level's unique name, stored as the formula, and its own
     * unique name. Measures are left out of the color key, but every position-key member is kept,
     * and a null key is simply skipped.
     */
    public static SelectionItem buildSelectionItem(SeriesKey colorKey, SeriesKey posKey)
    {
        SelectionItem item = new SelectionItem();
        item.setOp(SelectionOpEnum.SELECT);
        if (colorKey != null) {
            for (Member m : colorKey.getMembers()) { 
                if (!m.isMeasure()) {
                    SelectionMember sm = new SelectionMember();
                    sm.setFormula(m.getLevel().getUniqueName());
                    sm.setMember(m.getUniqueName());
                    item.getSelectionMember().add(sm);
                }
            }
        }
        if (posKey != null) {
            for (Member m : posKey.getMembers()) {
                SelectionMember sm = new SelectionMember();
                sm.setFormula(m.getLevel().getUniqueName());
                sm.setMember(m.getUniqueName());
                item.getSelectionMember().add(sm);
            }
        }
        return item;
    }

    /**
     * Toggle the selection based on a click. If the width and height are 0 and
     * the first clicked item is already selected, it is removed from the selection.
     * Otherwise the clicked items are merged into the selection, up to maxSize items.
     */
    public static void applySelectionClick(ReportModel reportModel, Rectangle2D rect, TreeSet<SelectionItem> selectionItems, int maxSize)
    {
        // An empty click set leaves the model untouched, and it also keeps first() below from
        // throwing NoSuchElementException.
        if (selectionItems.size() == 0) {
            return;
        }
        
        boolean selectionApplied = false;
        List<SelectionItem> items = reportModel.getSelectionItemList();
        if (rect.getWidth() == 0 && rect.getHeight() == 0) {
            // A zero-size click on an already selected item deselects it
            SelectionItem toRemove = selectionItems.first();
            // Only the first matching entry is removed; if no model item equals the clicked one,
            // the click falls through to the merge below.
            for (int i=0; i<items.size(); i++) {
                if (sameSelection(items.get(i), toRemove)) {
                    items.remove(i);
                    selectionApplied = true;
                    break;
                }
            }
        }
        if (!selectionApplied) {
            
            // Record the selection in the model
            selectionItems.addAll(reportModel.getSelectionItemList());
            reportModel.getSelectionItemList().clear();
            for (SelectionItem si : selectionItems) {
                reportModel.getSelectionItemList().add(si);
                // The check runs after the add, so the list stops at maxSize entries when maxSize
                // is at least one; e.g. a union of 5 with maxSize 3 keeps the first 3 in set
                // order.
                if (reportModel.getSelectionItemList().size() >= maxSize) {
                    break;
                }
            }
        }
    }

    /**
     * Members are compared without regard to their order, by formula and member string, so [A,B]
     * and [B,A] count as the same selection even though the comparator below orders them apart.
     */
    public static boolean sameSelection(SelectionItem i1, SelectionItem i2)
    {
        if (i1.getType() != i2.getType()) {
            return false;
        }
        if (i1.getSelectionMember().size() != i2.getSelectionMember().size()) {
            return false;
        }
        for (SelectionMember m1 : i1.getSelectionMember()) {
            boolean match = false;
            for (SelectionMember m2 : i2.getSelectionMember()) {
                if (m1.getFormula().equals(m2.getFormula()) && m1.getMember().equals(m2.getMember())) {
                    match = true;
                    break;
                }
            }
            if (!match) {
                return false;
            }
        }
        return true;
    }

    public static class SelectionItemComparator implements Comparator<SelectionItem> 
    {
        public int compare(SelectionItem i1, SelectionItem i2)
        {
            // Items are ordered by type, then by member count, then member by member in list order
            // on formula and then on member string; the result is 0 only when all of these agree.
            if (i1.getType() != i2.getType()) {
                return i1.getType().compareTo(i2.getType());
            }
            List<SelectionMember> l1 = i1.getSelectionMember();
            List<SelectionMember> l2 = i2.getSelectionMember();
            if (l1.size() < l2.size()) return -1;
            if (l1.size() > l2.size()) return 1;
            for (int i=0; i<l1.size(); i++) {
                SelectionMember m1 = l1.get(i);
                SelectionMember m2 = l2.get(i);
                int formEq = m1.getFormula().compareTo(m2.getFormula());
                if (formEq != 0) return formEq;
                int memEq = m1.getMember().compareTo(m2.getMember());
                if (memEq != 0) return memEq;
            }
            return 0;
        }
    }
}
