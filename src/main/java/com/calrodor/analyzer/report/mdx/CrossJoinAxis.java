/*
 * Turns each dimension of one axis into named MDX sets in the shared ReportContext and returns the
 * expression for the axis. buildExpression runs applyTo on every dimension in order. applyTo
 * queues each non-measure dimension in pendingDims, so finishAxis has to run last to cross join
 * exactly the queued ones. For a non-measure dimension, applyTo defines the base set and, when a
 * level follows the default one, an aggregate member for each default-level member. It also
 * defines Generate sets that project the shared native and metric cross join sets onto that
 * dimension.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.LevelVisitor;
import com.calrodor.analyzer.report.QueryRequest;
import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportDimensionSet;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.mdx.CalcMeasureOrder.MeasureKind;
import com.calrodor.analyzer.service.ReportService;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mondrian.olap.Member;

/**
 * Builds the cross join set of an axis from its dimensions.
 */
public class CrossJoinAxis extends BaseReportCalc implements Serializable {

	private static final long serialVersionUID = 1140901262179550427L;
	QueryRequest filterWriter;
	ReportModel measureWriter;
	ReportService session;
	AnalysisAreaManager areaManager;
	
	public CrossJoinAxis(ReportContext context, ReportDimensionSet cube, ReportService builder, AnalysisAreaManager areaManager, QueryRequest filterWriter, ReportModel measureWriter) {
		super(context, cube);
		this.session = builder;
		this.filterWriter = filterWriter;
		this.measureWriter = measureWriter;
		this.areaManager = areaManager;
	}
	
	@Override
	public String buildExpression() { 
		for ( ReportDimension dimension : dimensions ) {
			applyTo(dimension);
		}
		return finishAxis();
	}

	/**
	 * Defines an aggregate calculated member for each member of the dimension's
	 * default level and returns their names.
	 */
	public List<String> defineAggMembers(ReportContext context, ReportDimension dimension) {
		ReportLevel lastLevel = dimension.getLastMember(); 
		ReportLevel currentLevel = dimension.getDefaultMember();
		List<String> names = new ArrayList<String>();
		int position = dimension.getPosition(context);
		// There is one definition per member, so a default level of three members gives three
		// calculated members and three returned names.
		for ( mondrian.olap.Member member : currentLevel.getMembers()) {
			String memberName = MdxBuilder2.buildDisplayMember(member.getUniqueName());
			StringBuffer buffer = new StringBuffer();
			// Aggregates the dimension's members set, filtered by an Is test built from the
			// default level, the last level and this member.
			buffer.append(MdxConstants.AggregateType.AGG.mdx);
			buffer.append(" (");
			buffer.append("Filter(");
			buffer.append(MdxBuilder2.buildMembersSetName(dimension, context.hasRequestFlag()));
			buffer.append(",");
			buffer.append(MdxBuilder2.buildIsExpressionForMember(currentLevel, lastLevel, member));
			buffer.append("))");
			
			// Each definition is registered under the member's display name, with the dimension's
			// position and the kind SUMAGG_CALC_MEMBER.
			context.addMemberDefinition(memberName, buffer.toString(), null, MeasureKind.SUMAGG_CALC_MEMBER, position);
			names.add(memberName);
		}
		return names;
	}
	public void applyTo( ReportDimension dimension) {
		
		// The measures dimension only adds a literal set of its default level's member names and
		// is never queued for the cross join.
		if (dimension.isMeasures()) {
			ReportLevel current = dimension.getDefaultMember();
			String uniqueName = MdxBuilder2.buildBaseMembersName(dimension);
			String set = formatMemberSet(current.getMembers());
			context.addDimensionSet(uniqueName, set);
			return;
		}
		
		pendingDims.add(dimension);
		// Aggregate members are defined only when hasMemberAfterDefault is true, and applyTo does
		// not use the returned names.
		if ( dimension.hasMemberAfterDefault() ) {
			defineAggMembers(context, dimension);
		}
		
		/*
		 * build the starting set
		 */
		addTupleSet(dimension);
		boolean oldSuppress = dimension.isSuppressed();
		boolean oldSuppressEmpty = dimension.isSuppressEmpty();
		/*
		 * define the native set
		 */
		String nativeSetName = MdxBuilder2.buildMembersSetName(dimension, false);
		dimension.setSuppressed(oldSuppress);
		
		StringBuffer buffer = new StringBuffer();
		// Projects the shared [*NATIVE_CJ_SET] onto this dimension's current member, under the set
		// name built with the flag false.
		buffer.append("Generate(");
		buffer.append("[*NATIVE_CJ_SET]");
		buffer.append(", {");
		buffer.append(dimension.getName());
		buffer.append(".CurrentMember})");
		context.addDimensionSet(nativeSetName, buffer.toString());
		
		// A second projection, from [*METRIC_CJ_SET], is defined only when the request has a
		// measure filter, under the name built with the flag true.
		if (context.getRequest().hasMeasureFilter()) {
			String metricSetName = MdxBuilder2.buildMembersSetName(dimension, true);
			dimension.setSuppressEmpty(oldSuppressEmpty);
			buffer = new StringBuffer();
			buffer.append("Generate(");
			buffer.append("[*METRIC_CJ_SET]");
			buffer.append(", {");
			buffer.append(dimension.getName());
			buffer.append(".CurrentMember})");
			context.addDimensionSet(metricSetName, buffer.toString());
		}
	}
	private void addTupleSet( ReportDimension dimension) {
		
		String baseName = MdxBuilder2.buildBaseMembersName(dimension);
		// The base set name is registered as an extra statement before its definition is added.
		context.addExtraStatement(baseName);
		// An enabled dimension takes every member of its last level, with no filter.
		if ( dimension.isEnabled() ) {
			StringBuffer basicAllSet = new StringBuffer();
			ReportLevel attribute = dimension.getLastMember();
			basicAllSet.append(attribute.getName());
			basicAllSet.append(".Members");
			context.addDimensionSet(baseName, basicAllSet.toString());
			return;
		}
		// Otherwise the request must hold a predicate for this dimension. FormulaVisitor is tried
		// first, and a null result falls back to MdxFilterWriter, which emits a TopCount or a
		// Filter over the last level's members.
		LevelVisitor levelVisitor = context.getRequest().getPredicate(dimension.getName());
		assert(levelVisitor != null);
		ReportLevel attribute = dimension.getLastMember();
		FormulaVisitor formVisitor = new FormulaVisitor();
		String formula = formVisitor.toMdx(attribute, levelVisitor);
		if ( formula != null ) {
			context.addDimensionSet(baseName, formula);
			return;
		}
		MdxFilterWriter writer = new MdxFilterWriter(context, areaManager);
		String cond = writer.toMdx(attribute, levelVisitor);
		context.addDimensionSet(baseName, cond);
		
	}
	String finishAxis() {
		String expression = MdxBuilder2.buildCrossJoinSet(context, pendingDims, true);
		String axisName;
		// Row and column axes register the cross join under a fixed name and return the sorted
		// axis name in its place. Any other placement returns the cross join expression itself.
		if (cube.getPlacement() == ReportDimensionSet.Placement.ROW) {
			axisName = "[*CJ_ROW_AXIS]";
			context.addDimensionSet(axisName, expression);
			expression = "[*SORTED_ROW_AXIS]";
		} else if (cube.getPlacement() == ReportDimensionSet.Placement.COLUMN) {
			axisName = "[*CJ_COL_AXIS]";
			context.addDimensionSet(axisName, expression);
			expression = "[*SORTED_COL_AXIS]";
		}
		return expression;
	}
	
	/**
	 * Format the members as an MDX set of their unique names.
	 * 
	 * @param members
	 * @return
	 */
	private String formatMemberSet(List<Member> members) {
		
		// Joins unique names with commas inside braces: members a and b give {a,b}, and an empty
		// list gives {}.
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		boolean first = true;
		for ( Member m : members ) {
			if ( !first) {
			buffer.append(",");
			}
			
			buffer.append(m.getUniqueName());
			first = false;
		}
		buffer.append("}");
		return buffer.toString();
	}

	
}
