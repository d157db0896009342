/*
 * Holds the coordinates of one cell in a Mondrian result: the members of its tuple, parallel index
 * and ordinal arrays, the axis position and cell index, plus an optional sort level and aggregate
 * spec that mark it for special solving. The fields are package-private, so other classes in this
 * package can fill them directly as well as through the setters.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import mondrian.olap.Member;
import mondrian.olap.Position;

public class CellContext implements Serializable {
	
	private static final long serialVersionUID = -4806002280719800729L;

	Member[] members;
	List<Member> memberList;
	int[] indexes;
	int[] ordinals;
	int[] auxIndexes;
	
	Position position;
	int cellIndex;
	
	SortField level;
	AggregateType solveSpec;

	boolean flagged;
	
	/**
	 * True only when the slot holds a non-null measure member; a null slot counts as not a
	 * measure.
	 */
	public boolean isMeasureAt(int startPos) {
		Member member = members[startPos];
		if (member != null && member.isMeasure()) {
			return true;	
		} 
		return false;		
	}
	
	public boolean hasSolveSpec() {
		return solveSpec != null; 
	}
	
	/**
	 * Tells an aggregate spec with no SortField attached apart from one bound to a level.
	 */
	public boolean hasFilterWithoutLevel() {
		if (solveSpec != null && level == null)
			return true;
		return false;
	}
	
	public Member getMeasureMember() {
		// Only the final slot is checked, so a measure placed anywhere else yields null; an empty
		// array throws ArrayIndexOutOfBoundsException.
		Member begin = members[members.length - 1];
		if (begin != null && begin.isMeasure())
			return begin;
		
		return null;
	}		
	
	public int getCellIndex() {
		return cellIndex;
	}	

	public void setCellIndex(int cellIndex) {
		this.cellIndex = cellIndex;
	}	
	
	public Member[] getMembers() {
		return members;
	}
	
	public void setMembers(Member[] members) {
		this.members = members;
	}
	
	public Position getPosition() {
		return position;
	}	
	
	public void setPosition(Position position) {
		this.position = position;
	}

	public SortField getLevel() {
		return level;
	}
	
	public void setLevel(SortField level) {
		this.level = level;
	}
	
	/**
	 * Reads the arrays directly; they must be set first and idx must be in range.
	 */
	public int getOrdinal(int idx) {		
		return ordinals[idx];
	}
	
	public int getIndex(int idx) {
		return indexes[idx];
	}

	public AggregateType getSolveSpec() {
		return solveSpec;
	}

	public void setSolveSpec(AggregateType solveSpec) {
		this.solveSpec = solveSpec;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public int[] getIndexes() {
		return indexes;
	}

	public void setIndexes(int[] indexes) {
		this.indexes = indexes;
	}

	public int[] getOrdinals() {
		return ordinals;
	}

	public void setOrdinals(int[] ordinals) {
		this.ordinals = ordinals;
	}

	public int[] getAuxIndexes() {
		return auxIndexes;
	}

	public void setAuxIndexes(int[] auxIndexes) {
		this.auxIndexes = auxIndexes;
	}
	
	public String toString() {
		return Arrays.toString(members);
	}

	public List<Member> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<Member> memberList) {
		this.memberList = memberList;
	}

	
}
