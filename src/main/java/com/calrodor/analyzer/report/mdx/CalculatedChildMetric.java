package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.mdx.CalcMeasureOrder.MeasureKind;

import java.io.Serializable;

class CalculatedChildMetric extends BaseFilter implements Serializable {
	
	private static final long serialVersionUID = 6665278243431784796L;

	boolean matched;

	CalculatedChildMetric(ReportContext context, String measureName) {
		super(context, measureName);

	}
	
	@Override
	void addDimensionFilter( ReportContext context, ReportDimension dimension) {
		// Once one dimension has matched the metric's level, every later dimension is passed to
		// addDimensionPart instead.
		if ( this.matched ) {
			addDimensionPart(context, dimension);
			return;
		}
		for ( ReportLevel extra : dimension.getMembers()) {
			// Levels are matched by name. A match that is not the dimension's last level uses a
			// calculated child at that level. A match on the last level falls through to the
			// default handling below.
			if ( extra.getName().equals(member.getName())) {
				this.matched = true;
				ReportLevel last = dimension.getLastMember();
				// check for last member.
				if ( !last.getName().equals(member.getName())) {
					addCalculatedChild(context, dimension, extra);
					return;
				}
				break;
			}
		} 
		if ( dimension.hasMemberAfterDefault()) {
			addCalculatedChild(context, dimension, dimension.getDefaultMember());
		} else {
			filterParts.add(MdxBuilder2.buildCurrentMemberOf(dimension));
		}
	}
	
	void addCalculatedChild(ReportContext context, ReportDimension dimension, ReportLevel currentMember) {
		// Defines one member measure per member of the level before the CalculatedChild reference
		// to them is built.
		for ( mondrian.olap.Member aggMember : currentMember.getMembers() ) {
			
			CalcMemberFactory.createMemberMeasure(context, dimension, currentMember, aggMember, notApplicable, aggregation);
		}
		
		
		StringBuffer buffer = new StringBuffer();
		// Builds Ancestor(D.CurrentMember, L).CalculatedChild("name"), which picks the calculated
		// child of the current member's ancestor at level L.
		buffer.append("Ancestor(");
		buffer.append(dimension.getName());
		buffer.append(".CurrentMember,");
		buffer.append(currentMember.getName());
		buffer.append(")");
		
		buffer.append(".CalculatedChild(\"");
		buffer.append(MdxBuilder2.buildCtxMemberName(notApplicable, aggregation));
		buffer.append("\")");
		// now add to the filter
		filterParts.add(buffer.toString());			
	}


	/**
	 * Defines the condition measure as a tuple of the formula and the filter parts.
	 * @param context
	 * @return the measure name
	 */
	@Override
	String buildFormula(ReportContext context) {
		// Builds the tuple (formula, part1, part2, ...). With no filter parts it is just
		// "(formula)".
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		buffer.append(formula);
		for ( String filterPart : filterParts ) {
			buffer.append(",");
			buffer.append(filterPart);
		}
		buffer.append(")");
		// The name depends only on formula, notApplicable and aggregation, so equal inputs define the same
		// name again.
		String name = MdxBuilder2.buildTotalMeasureName(formula, notApplicable, aggregation);
		context.addMemberDefinition(name, buffer.toString(), null, MeasureKind.METRIC_CONDITION_MEASURE);
		return name;
	}
}
