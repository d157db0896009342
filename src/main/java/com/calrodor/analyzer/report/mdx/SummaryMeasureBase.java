/*
 * Holds what every summary measure shares: the resolved measure reference, its summary facet and
 * across setting, the break level and the report context. Subclasses build their MDX in
 * defineSummaryMeasure and attach themselves to a dimension set through applyTo.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimensionSet;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.SummaryAcrossEnum;
import com.calrodor.analyzer.schema.report.SummaryFacet;

import java.io.Serializable;

public abstract class SummaryMeasureBase implements Serializable {

	private static final long serialVersionUID = 104344958386153893L;
	String measureName;
	Measure measure;
	SummaryFacet summaryFacet;
	ReportLevel attribute;
	ReportContext context;
	SummaryAcrossEnum summaryAcross;
	
	SummaryMeasureBase(ReportContext context, Measure measure, ReportLevel attribute) {
		this.measure = measure;
		// The formula is resolved once here, so subclasses put measureName straight into MDX.
		this.measureName = context.resolveMeasureReference(measure.getFormula());
		this.summaryFacet = measure.getSummaryFacet();
		// Only measures with a summary facet may be passed, because the across setting is read
		// from it below.
		assert(summaryFacet != null);
		this.attribute = attribute;
		this.context = context;
		this.summaryAcross = summaryFacet.getSummaryAcrossEnum();
	}

	abstract String defineSummaryMeasure( String name);
	
	abstract void applyTo(ReportDimensionSet dimensionSet);
}
