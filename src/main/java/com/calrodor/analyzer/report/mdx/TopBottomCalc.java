/*
 * Builds a top or bottom ranking measure from the request's top/bottom settings. Dimensions are
 * offered to addDimensionFilter in order. Those before the one holding the filtered level add
 * their current member to both the exists list and the order tuple. The filtered level's dimension
 * may add its previous level, and later dimensions go to addDimensionPart. buildFormula then wraps
 * a Generate over the native cross-join set in Order and Rank and registers the result as a
 * measure, adding a named set only when no current members constrain it.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportException;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.TopBottom;
import com.calrodor.analyzer.schema.report.TopBottomEnum;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopBottomCalc extends BaseFilter implements Serializable {

	private static final long serialVersionUID = -2719386002190002838L;

	TopBottomEnum topBottomType;
	
	/**
	 * Current-member reference of the filtered level; it is both the item Generate returns for
	 * each tuple and the first argument of Rank.
	 */
	String rankedExpr;

	private ReportModel reportAttributes;

	private OlapConnection areaContext;

	private AnalysisAreaManager areaManager;
	
	/**
	 * Cleared by buildNativeSet when filterMembers is non-empty, and read in buildFormula after
	 * that call.
	 */
	boolean useBareSet = true;

	/**
	 * Set once the dimension holding the filtered level has been seen; every later dimension then
	 * goes to addDimensionPart.
	 */
	boolean topFiltered;

	private List<String> filterMembers;

	TopBottomCalc(ReportContext context, String memberName, AnalysisAreaManager areaManager) {
		super(context, memberName);
		TopBottom top10 = context.getRequest().getTopBottom();
		this.aggregation = context.resolveAggregation(top10.getFormula());
		topBottomType = top10.getType();
		this.reportAttributes = context.getReport();
		this.areaManager = areaManager;
		this.filterMembers = new ArrayList<String>();
		this.rankedExpr = MdxBuilder2.buildCurrentMemberRef(super.member);
		this.areaContext = context.getContent();
	}
	
	@Override
	public void addDimensionFilter(ReportContext context, ReportDimension dim) {
		if(topFiltered) {
			addDimensionPart(context, dim);
			return;
		}
		ReportLevel anchorMember = null;
		for(ReportLevel member : dim.getExplicitMembers()) {
			// Levels are matched by name, not by identity. The previous level's current member,
			// when there is one, joins the exists list.
			if(member.getName().equals(super.member.getName())) {
				topFiltered = true;
				anchorMember = dim.findPreviousMember(super.member);
				if(anchorMember != null)
					filterMembers.add(MdxBuilder2.buildCurrentMemberRef(anchorMember));
				// A deeper level (one with a higher column index) that shows totals and carries
				// filter predicates is rejected with a ReportException whose message is built from
				// both display names.
				for(ReportLevel later: dim.getMembers()) {
					if(later.getColumnIndex() <= member.getColumnIndex())
						continue;
						if(!later.isShowTotals())
							continue;
						if(!ReportModel.hasPredicates(context.getRequest().getFilter(later.getName())))
							continue;
					StringBuffer msgBuff = new StringBuffer();
					msgBuff.append("Oops! You've built a report that this version of Acme Analytics is unable to run due to the Top 10 filter on ");
					msgBuff.append(displayNameOf(super.member.getName())) ;
					msgBuff.append(" and filter on ").append(displayNameOf(later.getName()));
					msgBuff.append(". Your last change will be undone.");
					throw new ReportException(msgBuff.toString());
				}
				return;
			}
		}
		// Dimensions reached before the filtered one constrain the exists list and add their
		// current member to the order tuple.
		filterMembers.add(MdxBuilder2.buildCurrentMemberOf(dim));
		filterParts.add(MdxBuilder2.buildCurrentMemberOf(dim));
	}

	String buildNativeSet(ReportContext context) {
		StringBuffer buff = new StringBuffer();
		buff.append("Generate(");
		// Example: with filterMembers [a], this is a Generate over the exists list of
		// [*NATIVE_CJ_SET] with a, yielding {rankedExpr} for each tuple. When the request has
		// conditions, buildFilterString wraps the result.
		buff.append(MdxBuilder2.buildExistsList("[*NATIVE_CJ_SET]", filterMembers));
		buff.append(",{").append(rankedExpr).append("})");
		if(filterMembers.size() > 0)
			useBareSet = false;
		String resultStr = buff.toString();
		if(context.getRequest().getConditions() != null)
			resultStr = BaseFilter.buildFilterString(resultStr, context);
		return resultStr;
	}

	@Override
	public String buildFormula(ReportContext context) {
		StringBuffer rankFunction = new StringBuffer();
		rankFunction.append("Rank(");
		rankFunction.append(rankedExpr);
		rankFunction.append(",");
		StringBuffer topCountSet = new StringBuffer();
		topCountSet.append("Order(");
		topCountSet.append(buildNativeSet(context));
		topCountSet.append(",(");
		String setName;
		// For BOTTOM, a calculated measure equal to the negated formula is ordered with BDESC, so
		// the lowest original values come first. Example: values 5, 2 and 9 become -5, -2 and -9,
		// so 2 ranks 1.
		if(topBottomType == TopBottomEnum.BOTTOM) {
			String calcName = MdxBuilder2.buildCalculatedMeasureName(context);
			context.addMemberDefinition(calcName, "-" + super.formula, null, CalcMeasureOrder.MeasureKind.CONTEXTUAL_DERIVED_MEASURE);
			topCountSet.append(calcName);
			setName = "[*BOTTOM_SET]";
			
		}
		else {
			topCountSet.append(super.formula);
			setName = "[*TOP_SET]";
		}
		for(String part : filterParts) {
			topCountSet.append(",");
			topCountSet.append(part);
		}
		topCountSet.append("),BDESC)");
		// Only while useBareSet still holds is the Order expression registered under [*TOP_SET] or
		// [*BOTTOM_SET] and referenced by name; otherwise it is inlined into Rank.
		if(useBareSet) {
			context.addDimensionSet(setName, topCountSet.toString());
			rankFunction.append(setName);
		}
		else
			rankFunction.append(topCountSet);
		rankFunction.append(")");
		String measureRef = MdxBuilder2.buildTopBottomMeasureName(context, context.getRequest());
		context.addMemberDefinition(measureRef, rankFunction.toString(), null, CalcMeasureOrder.MeasureKind.METRIC_CONDITION_MEASURE);
		return measureRef;
	}

	/**
	 * Falls back in this order: the label of a row or column attribute with this name, then the
	 * analysis area's field help label, then the last bracketed segment of the name.
	 */
	public String displayNameOf(String memberName) {
		Attribute member = reportAttributes.findRowAttribute(memberName);
		if(member == null)
			member = reportAttributes.findColumnAttribute(memberName);
		String name = null;
		if(member != null)
			name = ReportModel.getAttributeLabel(member, "");
		if(name != null)
			return name;
		AttributeHelp help = areaManager.getAttributeHelp(areaContext, reportAttributes.getCube(), memberName);
		if(help != null)
			return help.getPresentationFieldHelp().getDisplayLabel();
		return MdxBuilder2.getLastBracketName(memberName);
	}

}
