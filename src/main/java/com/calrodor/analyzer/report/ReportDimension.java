/*
 * Holds one axis attribute: its name, its levels kept in column-index order, the subset added as
 * explicit, a default level, and flags for enabling, suppression and empty suppression. addMember
 * passes each level to the owning axis and keeps the ordered list, the name lookup and the default
 * level in step. bindMondrianMember then spreads a Mondrian member and its ancestors across those
 * levels. getPosition and PositionComparator order dimensions by their place across the column,
 * row and slicer axes of a ReportContext.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mondrian.olap.Member;

/**
 * Represents an Attribute on an axis. Note that this class is independent of
 * Mondrian's dimension and hierarchy classes.
 */
public class ReportDimension implements Serializable, Comparable {
    private static final long serialVersionUID = 1957670353011353138L;

    private String name;
    private List<ReportLevel> members = new ArrayList<ReportLevel>();
    private List<ReportLevel> explicitMembers = new ArrayList<ReportLevel>();
    private Map<String, ReportLevel> membersByName = new HashMap<String, ReportLevel>();
    private ReportLevel defaultMember;
    private ReportDimensionSet axis;
    private boolean measuresDimension;
    private boolean enabled = true;
    private boolean selected = false;
    private boolean suppressed = false; 
    private boolean suppressEmpty = false;
    private final String allMemberName;
    private final String defaultMemberName;
    private final String currentMemberName;

    /**
     * Only the exact name [Measures] marks the measures dimension. The default and current member
     * names are the name followed by .defaultMember and .currentMember, so [Time] gives
     * [Time].defaultMember.
     */
    public ReportDimension(final ReportDimensionSet axis, final String name, final String allMemberName) {
        this.name = name;

        if (name.equals("[Measures]")) {
            measuresDimension = true;
        }
        this.axis = axis;
        this.allMemberName = allMemberName;
        this.defaultMemberName = name + "." + "defaultMember";
        this.currentMemberName = name + "." + "currentMember";
    }

    /**
     * Orders by name only, using plain string comparison; the cast fails for any argument that is
     * not a ReportDimension.
     */
    public int compareTo(final Object o) {
        ReportDimension other = (ReportDimension) o;
        return this.name.compareTo(other.getName());
    }

    /**
     * Each level is also registered with the owning axis when there is one.
     */
    public void addMember(final ReportLevel m, final boolean explicit) {
        if (axis != null) {
            axis.addAttribute(m);
        }

        // Only explicit definitions become explicit members or the default member.

        if (explicit) {
            explicitMembers.add(m);
        }

        // Keep the levels sorted by column index.

        int pos = 0;
        // The insertion point moves past every level with an equal or lower column index, so equal
        // indexes keep the order they were added in. Example: with indexes 1 and 3, a new 3 goes
        // to position 2 and a new 2 goes to position 1.
        while (pos < members.size() && members.get(pos).getColumnIndex() <= m.getColumnIndex()) {
            pos++;
        }

        members.add(pos, m);

        // A later level with the same name replaces the earlier one in the name lookup, though
        // both stay in the list.
        membersByName.put(m.getName(), m);

        // The default becomes the explicit level with the highest column index; on a tie, the
        // earlier level stays.
        if (explicit && (defaultMember == null ||
                         defaultMember.getColumnIndex() < m.getColumnIndex())) {
            defaultMember = m;
        }
    }

    public ReportLevel getDefaultMember() {
        return defaultMember;
    }

    /**
     * Returns the level with the highest column index; throws IndexOutOfBoundsException when there
     * are no levels.
     */
    public ReportLevel getLastMember() {
        return members.get(members.size() - 1);
    }

    /**
     * Walks the levels in column order and adds the ancestor of m at each level. At the last level
     * it adds m itself, and the loop stops there. The identity check against getLastMember relies
     * on the list being sorted.
     */
    public void bindMondrianMember(final Member m) {
        for (ReportLevel lev : members) {
            if (lev == getLastMember()) {
                lev.addMember(m);
                break;
            }

            Member ancestor = com.calrodor.analyzer.report.mdx.MdxBuilder2.findAncestorByLevel(m, lev.getName());
            lev.addMember(ancestor);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Read-only views; levels can be added only through addMember, which keeps the other
     * structures in step.
     */
    public List<ReportLevel> getMembers() {
        return Collections.unmodifiableList(members);
    }

    public List<ReportLevel> getExplicitMembers() {
        return Collections.unmodifiableList(explicitMembers);
    }

    public ReportLevel getMember(final String name) {
        return membersByName.get(name);
    }

    public ReportDimensionSet getAxis() {
        return axis;
    }

    public boolean isMeasures() {
        return measuresDimension;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getAllMemberName() {
        return allMemberName;
    }

    public String getDefaultMemberName() {
        return defaultMemberName;
    }

    public String getCurrentMemberName() {
        return currentMemberName;
    }
    
    public void setDefaultMember(final ReportLevel defaultMember) {
    	this.defaultMember = defaultMember;
    }

    /**
     * Column dimensions keep their own position. Row positions are offset by the column count, and
     * slicer positions by the column and row counts. A dimension on no axis goes after all of them.
     * Example: with 2 columns and 3 rows, slicer position 1 becomes 6 and an absent dimension becomes 5
     * plus the slicer count.
     */
    public int getPosition(final ReportContext context) {
        Integer presentationOrder = null;

        final ReportDimensionSet columnAxis = context.getColumnAxis();
        int dangleColumns = 0;
        if (columnAxis != null) {
            // getDimensionPosition returns null when the name is not on that axis, which sends the
            // search on to the next axis.
            presentationOrder = columnAxis.getDimensionPosition(name);
            dangleColumns = columnAxis.getDimensionCount();
        }

        if (presentationOrder == null) {

            final ReportDimensionSet rowAxis = context.getRowAxis();
            int dangleRows = 0;
            if (rowAxis != null) {
                presentationOrder = rowAxis.getDimensionPosition(name);
                dangleRows = rowAxis.getDimensionCount();
            }

            if (presentationOrder == null) {

                final ReportDimensionSet slicerAxis = context.getSlicerAxis();
                int dangleSlicers = 0;
                if (slicerAxis != null) {
                    presentationOrder = slicerAxis.getDimensionPosition(name);
                    dangleSlicers = slicerAxis.getDimensionCount();
                }

                if (presentationOrder == null) {
                    presentationOrder = dangleColumns + dangleRows + dangleSlicers;
                } else {
                    presentationOrder += dangleColumns + dangleRows;
                }

            } else {
                presentationOrder += dangleColumns;
            }
        }

        return presentationOrder;
    }

    /**
     * Sorts in ascending order by getPosition, which is recomputed against the given context on
     * every compare.
     */
    public static class PositionComparator implements Comparator<ReportDimension> {
        private ReportContext report;

        public PositionComparator(final ReportContext report) {
            this.report = report;
        }

        public int compare(final ReportDimension dim1, final ReportDimension dim2) {
            int n = dim1.getPosition(report) - dim2.getPosition(report);
            return n;
        }
    }

    /**
     * Needs at least one level and a default member. Returns true when some level sits at a higher
     * column index than the default.
     */
    public boolean hasMemberAfterDefault() {

        if (getLastMember().getColumnIndex() > getDefaultMember().getColumnIndex()) {
            return true;
        }

        return false;
    }

    /**
     * Scans the explicit members in the order they were added and stops at the first one with the
     * level's name. Returns the member with the highest column index still below the level's.
     * Example: explicit A(1), B(4), C(2) and level C(2) give A. For a level that was never added
     * explicitly, all explicit members are scanned.
     */
    public ReportLevel findPreviousMember(final ReportLevel level) {
        ReportLevel earlierMember = null;
        for (ReportLevel lev : explicitMembers) {

            // Only explicit members listed before the given level are considered.

            if (lev.getName().equals(level.getName())) {
                break;
            }

            if (lev.getColumnIndex() < level.getColumnIndex() &&
                (earlierMember == null || lev.getColumnIndex() > earlierMember.getColumnIndex())) {
                earlierMember = lev;
            }
        }

        return earlierMember;
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isSuppressEmpty() {
        return suppressEmpty;
    }

    public void setSuppressEmpty(boolean suppressEmpty) {
        this.suppressEmpty = suppressEmpty;
    }

}
