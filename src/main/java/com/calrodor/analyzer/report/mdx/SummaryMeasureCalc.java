/*
 * Defines a ratio measure that divides a measure by itself evaluated at total members. applyTo
 * walks the non-measures dimensions in order and fills ratioTerms. Dimensions before the one
 * holding the attribute level add nothing, that dimension adds an Ancestor-based total term unless
 * the level is its last member, and every later dimension adds a factory-made total member.
 * defineSummaryMeasure then joins these terms into a tuple denominator and registers the formula
 * with the context, so applyTo must run first; with no terms, the denominator is the measure
 * alone.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportDimensionSet;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mondrian.olap.Member;

public class SummaryMeasureCalc extends SummaryMeasureBase implements Serializable {
	private static final long serialVersionUID = -2829378941686128777L;

	boolean includeTotals;
	
	/**
	 * Starts true when there is no attribute level, so every dimension then gets a total-member
	 * term.
	 */
	boolean rootSeen = false;

	List<String> ratioTerms = new ArrayList<String>();

	SummaryMeasureCalc(ReportContext context, Measure measure,
			ReportLevel attribute, boolean totals) {
		super(context, measure, attribute);
		this.includeTotals = totals;
		if(attribute == null)
			rootSeen = true;
	}

	@Override
	void applyTo(ReportDimensionSet dimensionSet) {
		for(ReportDimension dim : dimensionSet.getDimensions()) {
			if(dim.isMeasures())
				continue;
			if(rootSeen) {
				addMemberTerm(dim);
				continue;
			}
			for(ReportLevel member : dim.getMembers()) {
				if(member != attribute)
					continue;
				rootSeen = true;
				if(member != dim.getLastMember())
					addAncestorTerm(dim, member);
				break;
			}
		}
	}

	@Override
	public final String defineSummaryMeasure(String idName) {
		StringBuffer buff = new StringBuffer();
		
		// PCTRSUM uses the context title as the numerator instead of the measure name. Example:
		// measure [M] with terms t1 and t2 gives [M]/([M],t1,t2).
		if(measure.getMeasureTypeEnum() == MeasureTypeEnum.PCTRSUM)
			buff.append(context.getTitle());
		else
			buff.append(measureName);
		buff.append("/(");
		buff.append(measureName);
		for(String term : ratioTerms) {
			buff.append(",");
			buff.append(term);
		}
		buff.append(")");
		StringBuffer formulaName = new StringBuffer();
		formulaName.append("[Measures].[");
		
		formulaName.append("*SUMMARY_MEASURE_");
		formulaName.append(context.nextId());
		formulaName.append("]");
		// This local shadows the measureName field, which the formula above has already used. Each
		// call gets a fresh id from the context, so the returned name is different every time.
		String measureName = formulaName.toString();
		context.addMemberDefinition(measureName, buff.toString(), idName, CalcMeasureOrder.MeasureKind.SUMMARY_MEASURE);
		return measureName;
	}

	/**
	 * Asks CalcMemberFactory for a member measure for each member of the level. Then adds a term
	 * that selects the calculated child of the current member's ancestor at that level, named by
	 * the total-member name for the resolved aggregation.
	 */
	void addAncestorTerm(ReportDimension dim, ReportLevel member) {
		AggregateType aggType = context.resolveAggregation(measureName);
		for(Member item : member.getMembers())
			CalcMemberFactory.createMemberMeasure(context, dim, member, item, includeTotals, aggType);
		StringBuffer buff = new StringBuffer();
		buff.append("Ancestor(");
		buff.append(dim.getName());
		buff.append(".CurrentMember,");
		buff.append(member.getName());
		buff.append(").CalculatedChild(\"");
		buff.append(MdxBuilder2.buildTotalMemberName(includeTotals, aggType));
		buff.append("\")");
		ratioTerms.add(buff.toString());
	}

	void addMemberTerm(ReportDimension dim) {
		AggregateType aggType = context.resolveAggregation(measureName);
		String firstTerm = CalcMemberFactory.createMeasureMember(context, dim, includeTotals, aggType);
		ratioTerms.add(firstTerm);
	}
}
