/*
 * Builds the MDX set expression for one axis. buildExpression first sorts the cube's non-measures
 * dimensions into leading, measure-carrying and trailing groups relative to an anchor level, then
 * composes a string. Leading dimensions become a cross-join set. The anchor position contributes a
 * braced list of measure members produced by CalcMemberFactory. Each trailing dimension adds only
 * its default member to an outer tuple set. The pieces are cross-joined left to right, and empty
 * groups are skipped; partitionDimensions appends to the instance lists, so a builder should build
 * its expression only once.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportDimensionSet;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AxisSetBuilder extends BaseReportCalc implements Serializable {
	private static final long serialVersionUID = 2847215287878447943L;

	boolean visitedFlag = false;
	boolean noParentFilter = false;
	/**
	 * Level at which the measure members are placed. When it is null there is no anchor, and the
	 * first non-measures dimension takes the measure members.
	 */
	ReportLevel anchorMember;
		
	/**
	 * includedDims holds the dimensions already placed before the measure position and is handed
	 * to CalcMemberFactory together with otherDims. outerParts holds one default-member string for
	 * each entry in trailingDims.
	 */
	List<ReportDimension> leadingDims = new ArrayList<ReportDimension>();
	List<ReportDimension> includedDims = new ArrayList<ReportDimension>();
	List<ReportDimension> otherDims = new ArrayList<ReportDimension>();
	List<String> setParts = new ArrayList<String>();
	List<String> outerParts = new ArrayList<String>();
	List<ReportDimension> trailingDims = new ArrayList<ReportDimension>();
	
	ReportDimension.PositionComparator kindHelper = new ReportDimension.PositionComparator(context);
		
	boolean keepOrder;
	AggregateType setContext;

	AxisSetBuilder(ReportContext context, ReportDimensionSet cube,
			AggregateType setContext, ReportLevel anchorMember,
			boolean keepOrder) {
		super(context, cube);
		this.anchorMember = anchorMember;
		if(anchorMember == null)
			noParentFilter = true;
		this.setContext = setContext;
		this.keepOrder = keepOrder;
  }
 
	@Override
	public String buildExpression() {	
		partitionDimensions();
		return composeSet();
	}
	
	void partitionDimensions() {
		int insertion;
		for(ReportDimension dim : dimensions) {
			if(dim.isMeasures())
				continue;
			otherDims.add(dim);
		}
		
		ReportDimension anchorDim;
		boolean nextKind;
		// Without an anchor, insertion counts dimensions from 1, so the first dimension reaches
		// the insertion == 1 branch with nextKind true and every later one trails. With an anchor,
		// insertion is the position offset from the anchor's hierarchy.
		if(anchorMember == null) {
			anchorDim = null;
			insertion = 0;
			nextKind = true;
		}
		else {
			anchorDim = anchorMember.getHierarchy();
			insertion = -1;
			nextKind = false;
		}
		// dimensions before the anchor lead the cross join, the anchor (or the next one) gets the measure members, the rest trail
		for(ReportDimension dim : otherDims) {
			if(anchorDim == null)
				++insertion;
			else
				insertion = dim.getPosition(context) - anchorDim.getPosition(context);
			if(insertion < 0) {
				leadingDims.add(dim);
				includedDims.add(dim);
				continue;
			}
			else if(insertion == 0) {
				// When the anchor is the dimension's own default member, that dimension is
				// cross-joined as a leading one, and nextKind passes the measure members to the
				// dimension at offset 1. Example: positions 2, 3 and 4, with the anchor at 3 as
				// its default member, make 2 and 3 leading and give 4 the measures.
				if(anchorMember == dim.getDefaultMember()) {
					nextKind = true;
					leadingDims.add(dim);
					includedDims.add(dim);
					continue;
				}
				else {
					List<String> measureMembers = CalcMemberFactory.createMeasureMembers(context, dim, anchorMember, includedDims, otherDims, keepOrder, setContext);
					setParts.addAll(measureMembers);
					continue;
				}
			}
			else if(insertion == 1 && nextKind) {
				List<String> measureMembers = CalcMemberFactory.createMeasureMembers(context, dim, anchorMember, includedDims, otherDims, keepOrder, setContext);
				setParts.addAll(measureMembers);
				continue;
			}
			trailingDims.add(dim);
			outerParts.add(CalcMemberFactory.createDefaultMember(context, dim));
		}
	}
	
	String leadingSetString(ReportContext context) {
		String leadingStr = MdxBuilder2.buildCrossJoinSet(context, leadingDims, false);
		return leadingStr;
	}
	
	String joinSetParts() {
		// An empty setParts yields {}.
		String str = "{";
		boolean firstFlag = true;
		for(String str2 : setParts) {
			if(firstFlag)
				firstFlag = false;
			else
				str += ", ";
			str += str2;
		}
		str += "}";
		return str;
	}

	String outerSetString() {
		String str = MdxBuilder2.buildTupleSet(outerParts);
		return str;
	}

	public void ignoreDimension(ReportDimension dim) {}
	
	/**
	 * Example: with no leading dimensions, setParts [a, b] and no trailing dimensions, the result
	 * is {a, b}. Otherwise {a, b} is cross-joined after the leading set, and that result is
	 * cross-joined again with the outer tuple set.
	 */
	String composeSet() {
		String setStr = joinSetParts();
		String resultStr;
		if(leadingDims.isEmpty()) {
			resultStr = setStr;
		}
		else {
			String leadingStr = leadingSetString(context);
			List<String> parts = new ArrayList<String>();
			parts.add(leadingStr);
			parts.add(setStr);
			resultStr = MdxBuilder2.buildCrossJoin(parts, false);
		}
		if(trailingDims.isEmpty())
			return resultStr;
		String outerStr = outerSetString();
		List<String> parts = new ArrayList<String>();
		parts.add(resultStr);
		parts.add(outerStr);
		resultStr = MdxBuilder2.buildCrossJoin(parts, false);
		return resultStr;
	}
}
