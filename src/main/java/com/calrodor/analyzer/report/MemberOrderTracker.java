package com.calrodor.analyzer.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mondrian.olap.Member;

/**
 * A tracker for last members in the row product. Since we need to keep track of the last filled level
 * as well as the sizes of the spans, we need this extra information which is not available
 * on mondrian Members.<br>
 */
class MemberOrderTracker implements Serializable {
    private static final long serialVersionUID = -2380260696573548602L;
    /**
     * Per level index, this holds the cell whose span is still open at that level, or null once
     * the level is no longer tracked. counts holds that span's running length at the same index.
     */
    CellContext[] levelSets;
    List<SortField> allSortFields;
    int[] counts;
    /**
     * For each entry of sortFields, this holds its position in allSortFields, matched by identity,
     * or null when it is absent.
     */
    Integer[] sortIndices;
    List<SortField> sortFields;
    boolean hasSortable = false;

    MemberOrderTracker(CellContext cc, List<SortField> allSortFields, List<SortField> sortFields) {
        //extract full layout from cellset
        int count = cc.getMembers().length;
        this.levelSets = new CellContext[count];
        for (int i = 0; i < count; i++) {
            levelSets[i] = cc;
        }

        counts = new int[count];
        this.allSortFields = allSortFields;
        this.sortFields = sortFields;
        int sortSize = sortFields.size();
        int size = allSortFields.size();
        this.sortIndices = new Integer[sortSize]; //allow nulls
        for (int i = 0; i < sortSize; i++) {
            SortField sortField = sortFields.get(i);
            if (sortField.isSortable()) {
                hasSortable = true;
            }
            for (int j = 0; j < size; j++) {
                if (allSortFields.get(j) == sortField) {
                    sortIndices[i] = j;
                    break;
                }
            }
        }
    }

    /**
     * Return zones based on changed levels to pass to table builder.
     */
    List<SortField> changedSortFields(CellContext cc) {
        List<SortField> changedSortFields = new ArrayList<SortField>();
        if (!hasSortable) {
            return changedSortFields;
        }
        boolean aboveLevelDiverged = false; // to avoid adding level members equal to a sibling above.
        Member[] members = cc.getMembers();
        // Fields are marked changed from the first level whose member differs from the tracked
        // cell's. Every sortable field from there down is returned.
        for (int i = 0; i < sortIndices.length; i++) {
            int levelIndex = sortIndices[i];
            if (levelSets[levelIndex] == null) {
                continue;
            }
            if (!members[levelIndex].equals(levelSets[levelIndex].getMembers()[levelIndex])) {
                aboveLevelDiverged = true;
            }
            SortField sortField = sortFields.get(i);
            if (aboveLevelDiverged && sortField.isSortable()) {
                changedSortFields.add(sortField);
            }

        }
        return changedSortFields;
    }

    /**
     * Writes the pending count into the cell tracked at this level, then tracks the given cell
     * there (or stops tracking the level when it is null).
     */
    private void setLevelMember(int levelIndex, CellContext cc) {
        CellContext oldCc = levelSets[levelIndex];
        if (oldCc != null) {
            // A span's length is written into the cell that began it once the span ends.
            oldCc.getIndexes()[levelIndex] = counts[levelIndex];
        }
        if (cc != null) {
            counts[levelIndex] = 1;
            levelSets[levelIndex] = cc;
        } else {
            counts[levelIndex] = 0;
            levelSets[levelIndex] = null; // no more tracking needed for this level
        }
    }

    /**
     * utility method for filling in spans for remaining levels above
     */
    private void fillSpan(int otherLevelSet, int levelIndex, CellContext cc) {

        // The span runs from levelIndex up to otherLevelSet, less a trailing measure. With
        // otherLevelSet 4, levelIndex 1 and a measure last, it is 2.
        int count = otherLevelSet - levelIndex;
        if (cc.getMembers()[otherLevelSet - 1] != null && cc.getMembers()[otherLevelSet - 1].isMeasure()) {
            count--;
        }
        cc.getOrdinals()[levelIndex] = count;
        cc.getIndexes()[levelIndex] = 1;

        setLevelMember(levelIndex, null);

        // Levels below the first get index and ordinal -1, meaning they are covered by the span
        // above.
        levelIndex++; //skip first one
        for (; levelIndex < otherLevelSet; levelIndex++) { //fill up list
            // if m is measure we need to stop filling up the orders
            Member m = cc.getMembers()[levelIndex];
            if (m != null && m.isMeasure()) {
                counts[levelIndex] = 1;
                cc.getIndexes()[levelIndex] = 1;
                cc.getOrdinals()[levelIndex] = 1;
                break; //measures are last, we can stop filling
            }
            cc.getIndexes()[levelIndex] = -1;
            cc.getOrdinals()[levelIndex] = -1;
            setLevelMember(levelIndex, null);
        }

    }

    /**
     * Determine membership in "last" member list. DOES SIDE EFFECTS on CC!
     */
    void update(CellContext cc) {
        boolean aboveLevelDiverged = false; // to avoid adding level members equal to a sibling above.
        int size = cc.getMembers().length;
        // A level continues its span only while every level above it matched as well. After the
        // first divergence, each lower level starts a new span with index 1.
        for (int i = 0; i < size; i++) {
            Member m = cc.getMembers()[i];
            CellContext levelSet = levelSets[i];
            Member currentCellLast = null;
            if (levelSet != null) {
                currentCellLast = levelSet.getMembers()[i];
            }

            //measures are not part of the grid but belong in last, the order should still return "1"
            if (m != null && m.isMeasure()) {
                counts[i] = 1;
                cc.getIndexes()[i] = 1;
                cc.getOrdinals()[i] = 1;
            } else {

                /**
                 * On rare cases we need to disable our spans tracking because we bypassed the addressing
                 * and potentially skipped a number of cells. In these cases we need to fill up all the
                 * spans down to the current level by assuming this is the first cell.
                 **/
                if (cc.hasSolveSpec()) { // we may have skipped a number of cells
                    if (cc.getLevel() == allSortFields.get(i)) {
                        fillSpan(size, i, cc); // for this last level we have skipped multiple cells
                        break;
                    } else if (m == null) {
                        // the level was rolled up by a tuple, all levels down are 1st in that case
                        fillSpan(size, i, cc);
                        break;
                    }
                }
                if (currentCellLast != null && currentCellLast.equals(m)) {
                    if (aboveLevelDiverged) {
                        setLevelMember(i, cc);
                        cc.getOrdinals()[i] = 1;
                    } else {
                        // The member matches under unchanged parents, so the open span grows by
                        // one and this cell takes index -1.
                        counts[i] = counts[i] + 1;
                        // set this member to not be "distinct" from previous in order
                        // any cell that has this +1 member will be correspondingly incremented.
                        cc.getOrdinals()[i] = 1; // this is a consecutive "1st"
                        cc.getIndexes()[i] = -1;
                    }
                } else {
                    aboveLevelDiverged = true;
                    setLevelMember(i, cc);
                    cc.getOrdinals()[i] = 1;
                    cc.getIndexes()[i] = 1;
                }
            }
        }

        // For a filter without a level, level 0 spans all non-measure levels. With four members,
        // the last a measure, the ordinal is 3.
        if (!cc.hasFilterWithoutLevel()) {
            return;
        }
        // cc may have a measure at the end
        if (cc.getMembers()[size - 1] != null && cc.getMembers()[size - 1].isMeasure()) {
            size--; // the measure does not count
        }
        cc.getIndexes()[0] = 1; // for the filter-only case
        cc.getOrdinals()[0] = size; // it's last, all are matched
    }

    /**
     * Call this method to manually set order and index for trailing/empty cells just before the
     * end of the row.
     */
    void end() {
        // Must follow the last update so that still-open spans receive their final counts.
        for (int i = 0; i < counts.length; i++) {
            if (levelSets[i] != null) {
                levelSets[i].getIndexes()[i] = counts[i];
            }
        }
    }

}
