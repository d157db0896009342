/*
 * Base for calculation builders that share a report context and a dimension set; the constructor
 * takes the set's dimension list into dimensions, which subclasses iterate when buildExpression
 * assembles their MDX string.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimensionSet;

import java.util.ArrayList;
import java.util.List;

abstract class BaseReportCalc {

	ReportContext context;
	ReportDimensionSet cube;
	List<com.calrodor.analyzer.report.ReportDimension> dimensions = new ArrayList<com.calrodor.analyzer.report.ReportDimension>();
	List<com.calrodor.analyzer.report.ReportDimension> pendingDims = new ArrayList<com.calrodor.analyzer.report.ReportDimension>();
	
	BaseReportCalc(ReportContext context, ReportDimensionSet cube) {
		this.context = context;
		dimensions = cube.getDimensions();
		this.cube = cube;
	}
	
	abstract String buildExpression();
}
