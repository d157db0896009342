/*
 * Defines a running-total summary measure: the measure summed over the sorted axis from its first
 * tuple through the current one. The formula and a freshly numbered name are registered together
 * in the context, with the caller's name passed along, and the generated name is returned.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.mdx.CalcMeasureOrder.MeasureKind;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.SummaryAcrossEnum;

import java.io.Serializable;
import java.util.List;

/**
 * Summary measure that sums the measure over the sorted axis up to the rank
 * of the current tuple.
 */
public class RankedSummaryMeasure extends MeasureSetBase implements Serializable {

	private static final long serialVersionUID = 5657334401853220251L;

	RankedSummaryMeasure(ReportContext context, Measure measure, ReportLevel attribute) {
		super(context, measure, attribute);
	}

    @Override
    public String defineSummaryMeasure( String name) {
    	// A new id is taken on each call, so every call defines a distinct measure even for the
    	// same inputs.
    	String id = context.nextId();
    	
		StringBuffer buffer = new StringBuffer();
		// With no break dimensions, the summary is just the measure itself.
		if (dimensionsList.size() == 0) {
			buffer.append(measureName);
		} else {
			Object colMember = null;
			String axisName;
			if ( summaryAcross == SummaryAcrossEnum.COLS) {
				axisName = "[*SORTED_COL_AXIS]";
			} else if ( summaryAcross == SummaryAcrossEnum.ROWS) {
				axisName = "[*SORTED_ROW_AXIS]";
			} else {
				// For any other across value, the axis depends on whether the row axis holds the
				// facet's break attribute: the column axis if it does, the row axis if not.
				colMember = context.getRowAxis().getAttribute(summaryFacet.getBreakAttributeFormula());
				if (colMember != null ) {
					axisName = "[*SORTED_COL_AXIS]";
				} else {
					axisName = "[*SORTED_ROW_AXIS]";
				}
			}
			String axis = MdxBuilder2.buildExistsList(axisName, memberNames);
			
	   		// Rank gives the 1-based position of the current tuple in the axis, and Head keeps
	   		// that many tuples; for the third tuple, Sum covers tuples one through three.
	   		buffer.append("Sum(Head(");
			buffer.append(axis);
			buffer.append(",Rank((");
			List<String> dimensions = MdxBuilder2.collectMemberNames( dimensionsList, null);
			boolean first = true;
			for ( String memberName : dimensions ) {
				if ( !first) {
					buffer.append(",");
				}
				buffer.append(memberName);
				first = false;
			}
			buffer.append("),");
			buffer.append(axis);
			buffer.append(")),");
			buffer.append(measureName);
			buffer.append(")");
		}
    	// The summary measure name is made unique by the id.
    	StringBuffer tempbuffer = new StringBuffer();
    	tempbuffer.append("[Measures].[");
    	tempbuffer.append("*SUMMARY_MEASURE_");
    	tempbuffer.append(id);
    	tempbuffer.append("]");
    	String summaryName = tempbuffer.toString();
		context.addMemberDefinition(summaryName, buffer.toString(), name, MeasureKind.SUMMARY_MEASURE);
		return summaryName;
    }

}
