/*
 * Maps each measure kind to an integer sort weight relative to SCHEMA_MEASURE.
 */
package com.calrodor.analyzer.report.mdx;

import java.io.Serializable;

public class CalcMeasureOrder implements Serializable {
	private static final long serialVersionUID = -4351583933598033597L;

	public static enum MeasureKind { 
		FORMATTED_MEASURE,
		METRIC_CONDITION_MEASURE,
		MINMAXCNTAVG_CALC_MEMBER,
		SUMMARY_MEASURE,
		SCHEMA_MEASURE,
		SUMAGG_CALC_MEMBER,
		TREND_HANGER_MEMBER,
		CONTEXTUAL_DERIVED_MEASURE,
		SLICER_FILTER_CALC_MEMBER,
		DEFAULT_CALC_MEMBER }

	static public int orderWeight = 100;
	/**
	 * Weight is the ordinal of SCHEMA_MEASURE minus the ordinal of kind, times orderWeight:
	 * FORMATTED_MEASURE gives 400, SCHEMA_MEASURE gives 0, DEFAULT_CALC_MEMBER gives -500.
	 * Reordering the enum changes every weight.
	 */
	public static int kindOrder(MeasureKind kind) {

		return MeasureKind.SCHEMA_MEASURE.compareTo(kind) * orderWeight;
	}
}
