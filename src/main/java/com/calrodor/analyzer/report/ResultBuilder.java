package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.report.mdx.MdxConstants;
import com.calrodor.analyzer.schema.report.Measure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import mondrian.olap.Member;
import mondrian.olap.Position;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Orders axis positions so that each total position lands after the detail rows it summarizes.
 * Total positions must lead the positions list. They wait in pendingGroups, keyed by member names,
 * until the detail rows change group.
 */
public class ResultBuilder implements Serializable {
    private static final long serialVersionUID = -1030509940705957636L;

    static final Log log = LogFactory.getLog(ResultBuilder.class);
    
    
    List<SortField> levels = new ArrayList<SortField>();
    List<SortField> axisSorts = new ArrayList<SortField>();
    ReportAxis queryDef;  
    int levelCount;
    
    
    /**
     * Pending total positions, keyed by the stripped member names of their position.
     */
    HashMap<MemberKey, SortedSet<SortablePosition>> pendingGroups = new HashMap<MemberKey, SortedSet<SortablePosition>>();
    
    /**
     * Number of positions that are not totals.
     */
    int extraRowCount = 0;
    
    boolean includeTotals = true;
    List<CellContext> cells = new ArrayList<CellContext>();
    List<CellContext> resultRows = new ArrayList<CellContext>();
    List<Position> positions;
    List<String> uniqueNames = new ArrayList<String>();
    List<Measure> measures;
    

    /**
     * Member arrays built later have one slot per entry of levels. axisSorts holds only the
     * non-measure levels.
     */
    ResultBuilder(ReportAxis queryDef, List<Position> positions, List<Measure> measures, boolean incTotals){
        this.positions = positions;
        this.queryDef = queryDef;
        this.measures = measures;
        this.includeTotals = incTotals;
        this.levels = queryDef.getLevels();
        this.axisSorts = queryDef.getNonMeasureLevels();
        this.levelCount = this.levels.size();
    }
    
    /* finds the member of the rel level in the point position, walking up
     * through the parent members
     */
    Member findAncestorMember(SortField rel, Position point) {
        // Starts from the member of the field's dimension and walks up its parents until the level
        // unique name matches. It returns null when no ancestor matches.
        String sortKey = rel.getZone().getName();
        Member m = point.get(this.queryDef.getDimensionIndex(sortKey));
        while(m != null) {
            if (m.getLevel().getUniqueName().equals(rel.getName()))
                return m;
            m = m.getParentMember();
        }
        return m;
    }

    CellContext buildCell(SortablePosition matchingPosition, SortField levelKeyGroup){
        CellContext result = createRow(matchingPosition.getPosition(), matchingPosition.getIndex());
        result.setLevel(levelKeyGroup);
        result.setSolveSpec(matchingPosition.getSortKey());
        result.setFlagged(matchingPosition.isUseNonVisualTotals());
        return result;
    }

    /**
     * One slot per level. A total member becomes null, so a row's null slots mark the levels it
     * totals. The index and ordinal arrays start zero-filled.
     */
    CellContext createRow(Position point, int index){
        Member[] members = new Member[this.levelCount];
        CellContext ctx = new CellContext();
        for(int i = 0; i < this.levelCount; i++){
            SortField rel = this.levels.get(i);
            Member m = findAncestorMember(rel, point);
            if (m != null &&MdxBuilder2.isTotalMember(m.getUniqueName())){
                m = null; // skip this level if it is a total
            }
            members[i] = m;
        }
        ctx.setMembers(members);
        ctx.setIndexes(new int[members.length]);
        ctx.setOrdinals(new int[members.length]);
        ctx.setCellIndex(index);
        ctx.setPosition(point);
        return ctx;
    }

    
    CellContext[] buildResults() {
        // if there are no positions (ie. only measures are present) then
        // return empty list of CellContexts
        if(this.positions.size() == 0) {
            return this.cells.toArray(new CellContext[this.cells.size()]); //return an empty array
        }
        
        //keep a running tab of the position as we walk the resultset
        int nextPosition = 0;
        //build the list of positions that contain totals
        for(int i = 0; i < this.positions.size(); i++) {
            Position p = this.positions.get(i);
            //scan row for total members
            int memberIdx = 0;
            for(Member m : p) {
                if (MdxBuilder2.isTotalMember(m.getUniqueName())) {
                    nextPosition++;
                    registerTotal(p, i, m);
                    memberIdx = 0;
                    break;
                }
                memberIdx++;
            }
            //if we didn't find a total here, leave the loop (totals must be first)
            if (memberIdx == p.size())
                break;
        }
        // For example, 10 positions with 3 leading totals give 7 detail rows at indexes 3 to 9. If
        // every position is a total, the registered totals are never emitted.
        this.extraRowCount = this.positions.size() - nextPosition;
        if (this.extraRowCount == 0)
            return new CellContext[0];
        
        // From this point on, only non total columns need to be processed.

        Set<String> names = new HashSet<String>();
        // Builds the detail rows and collects distinct measure names in first-seen order. keysFor
        // uses these to expand measure keys.
        for (int i = nextPosition; i < this.positions.size(); i++){
            CellContext ctx = createRow(positions.get(i), i);
            Member m = ctx.getMeasureMember();
            if (m != null){
                String name = m.getUniqueName();
                if (!names.contains(name)){
                    this.uniqueNames.add(name); // collect unique list of measure names
                    names.add(name);
                }
            }
            this.resultRows.add(ctx);
        }

        MemberOrderTracker orderTracker = null;
        // One extra pass with a null row flushes the pending totals for every axis level after the
        // last detail row.
        for (int i = 0; i < this.extraRowCount + 1; i++){
            boolean lastRow = i == this.extraRowCount;
            CellContext ctx = null;
            if (!lastRow)
                ctx = this.resultRows.get(i);
            if (orderTracker == null)
                orderTracker = new MemberOrderTracker(ctx, this.levels, this.axisSorts);
            //find the matching totals
            
            List<SortField> matchingTotalLevels;
            if (lastRow)
                matchingTotalLevels = this.axisSorts;
            else {
                matchingTotalLevels = orderTracker.changedSortFields(ctx); //find what's changed
            }
            //need to process levels from the bottom up
            Collections.reverse(matchingTotalLevels);
            for(SortField changedLevel: matchingTotalLevels){
                // Totals match the previous detail row. The first row must report no changed
                // levels, or i-1 is -1 and this throws.
                Position p = this.positions.get(resultRows.get(i-1).getCellIndex());
                addMatchingCells(p, orderTracker, changedLevel);
            }
            if (lastRow)
                break; // got the totals, done        
            this.cells.add(ctx);
            orderTracker.update(ctx);
        }
        //finally, at the end, add the totals matching the first non total position
        if (this.includeTotals){            
            // Grand totals are matched with a null level against the first detail position and
            // appended last.
            addMatchingCells(this.positions.get(nextPosition), orderTracker, null);
        }
        // Not null here, since the loop always runs at least once.
        orderTracker.end();
        return this.cells.toArray(new CellContext[this.cells.size()]);
    }

    /**
     * Adds a cell for each sorted position that matches the key generated by p and levelKeyGroup.
     */
    private void addMatchingCells(Position p, MemberOrderTracker orderTracker, SortField levelKeyGroup){
        // Each group is emitted in SortablePosition order and then removed, so a total is emitted
        // at most once.
        List<MemberKey> keys = keysFor(p, levelKeyGroup);
        for(MemberKey key : keys){
            SortedSet<SortablePosition> matchingPositions = pendingGroups.get(key);
            if (matchingPositions == null)
                continue;
            for(SortablePosition matchingPosition : matchingPositions){
                CellContext sortableCtx = buildCell(matchingPosition, levelKeyGroup);
                this.cells.add(sortableCtx);
                orderTracker.update(sortableCtx);
            }
            //remove from map as soon as we use the key
            pendingGroups.remove(key);
        }
    }

    /**
     * Adds a position to the cache of totals.
     */
    private void registerTotal(Position point, int i, Member m){
        // Aggregate type and non-visual flag both come from the total member's unique name.
        MdxConstants.AggregateType solveKey = MdxBuilder2.getTotalAggregation(m.getUniqueName());
        boolean nonVisualTotal = MdxBuilder2.isAllTotalMember(m.getUniqueName());
        int sortableSize = point.size(); 
        String[] members = new String[sortableSize]; // build a single key from the collection of members
        // For a member containing the total token, the key keeps the text through the token, drops
        // the next 8 characters ("_SEL~" is 5, plus 3), and keeps the rest. Fewer than 8 following
        // characters would throw.
        for(int index = 0; index < sortableSize; index++){
            Member m2 = point.get(index);
            String mName = m2.getUniqueName();
            String midToken = "*TOTAL_MEMBER";            
            int pos = mName.lastIndexOf(midToken);
            if (pos != -1){
                // strip the selection suffix that follows the total token
                pos += midToken.length();
                String tmp2 = mName.substring(0, pos); // take everything up to and including the last total token
                members[index] = tmp2 + mName.substring(pos + "_SEL~".length() + 3); // skip the trailing suffix
                // Stops at the first total member, so later slots in the key stay null.
                break;
            }
            members[index] = MdxBuilder2.stripDisplayMember(mName);
        }
        Member lastMember = point.get(sortableSize - 1);
        // A trailing measure always keys on its exact name, even after an earlier break.
        if (lastMember.isMeasure()){
            members[sortableSize -1] = lastMember.getUniqueName(); // use the exact measure name
        }
        MemberKey key = new MemberKey(members);
        // Positions with the same key share one sorted set. A position that compares equal to an
        // entry already there is not added.
        SortedSet<SortablePosition> group = this.pendingGroups.get(key);
        if (group == null){
            group = new TreeSet<SortablePosition>();
            group.add(new SortablePosition(point, i, solveKey, nonVisualTotal));
            this.pendingGroups.put(key, group);
        } else {
            group.add(new SortablePosition(point, i, solveKey, nonVisualTotal));
        }
    }


    /**
     * Builds the list of keys for matching a level to the list of totals available.
     * Sometimes there are more than one, for example one per measure when the
     * position ends with a measure.
     */
    private List<MemberKey> keysFor(Position matchingPosition, SortField levelKeyGroup) {
        List<MemberKey> result = new ArrayList<MemberKey>();

        int modelLevelDepth  = matchingPosition.size();

        String [] members = new String[modelLevelDepth];  // building key based on level name

        // Slots up to lastStableIndex keep real member names. A null level means nothing is
        // stable, which gives the grand-total key.
        int lastStableIndex = modelLevelDepth - 1;
        if (levelKeyGroup== null){
            lastStableIndex = -1;
        }

        for(int i = 0; i < modelLevelDepth; i++){
            Member m2 = matchingPosition.get(i);
            String mName = m2.getUniqueName();
            assert !MdxBuilder2.isTotalMember(mName);

            String name = null;
            if (lastStableIndex < i){
                // A trailing measure expands into one key per collected measure name, e.g. two
                // measures give two keys that differ only in the last slot.
                if (m2.getHierarchy().getUniqueName().equals("[Measures]")){
                    assert i == modelLevelDepth - 1;
                    // for each measure, make a simple key replacing just the last member key
                    for(String measure : uniqueNames){
                        String [] newArray = new String[members.length];
                        System.arraycopy(members, 0, newArray, 0, members.length); // copy everything up to the
                        // last value
                        newArray[modelLevelDepth -1] = measure;
                        result.add(new MemberKey(newArray));
                    }
                    return result;
                }

                // Only the first slot past the stable part becomes a total path. Later slots stay
                // null.
                if (lastStableIndex == i - 1){  // do the total if we just processed one level
                    name = MdxBuilder2.buildTotalMemberPath(m2.getHierarchy().getUniqueName());
                }
            } else { 
                if (levelKeyGroup.getZone().getName().equals(m2.getHierarchy().getUniqueName())){
                    // A member deeper than the sort level totals under its ancestor at that level,
                    // so the stable part ends just before this slot.
                    if (!levelKeyGroup.getName().equals(getLevelName(m2))){
                        //not the exact match, sum up to previous level                    
                        name = MdxBuilder2.buildTotalMemberPath(MdxBuilder2.findAncestorByLevel(m2, levelKeyGroup.getName()).getUniqueName());
                        lastStableIndex = i-1; //the same match with the next member will be totals, not actual member
                    } else {
                        name = MdxBuilder2.stripDisplayMember(mName);
                        lastStableIndex = i;
                    }
                } else {
                    name = MdxBuilder2.stripDisplayMember(mName);
                }
            }
            members[i] = name;
        }
        MemberKey key = new MemberKey(members);
        result.add(key);
        return result;
    }

	/**
	 * Calculated members are attributed to their parent's level.
	 */
	private String getLevelName(Member M2) {
		String levelName = null;
		if(M2.isCalculated()){
			levelName = M2.getParentMember().getLevel().getUniqueName();
		}
		else{
			levelName = M2.getLevel().getUniqueName();
		}
		return levelName;
	}

    public List<SortField> getLevels() {
        return levels;
    }

    public int getExtraRowCount() {
        return extraRowCount;
    }

    public List<String> getUniqueNames() {
        return uniqueNames;
    }
    
}
