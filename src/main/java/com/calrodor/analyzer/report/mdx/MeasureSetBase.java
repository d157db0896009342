/*
 * For a measure placed at a given level, collects the non-measures dimensions of a dimension set
 * and a list of current-member references that stops at the dimension holding that level. A null
 * level marks the set as already rooted, so no names are gathered.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportDimensionSet;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.schema.report.Measure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class MeasureSetBase extends SummaryMeasureBase implements Serializable {
	private static final long serialVersionUID = 1422969730268263189L;
	boolean rootSet = false;
	List<String> memberNames = new ArrayList<String>();
	
	List<ReportDimension> dimensionsList = new ArrayList<ReportDimension>();

	MeasureSetBase(ReportContext context, Measure measure,
			ReportLevel attribute) {
		super(context, measure, attribute);
		if(attribute == null)
			rootSet = true;
	}
	
	@Override
	void applyTo(ReportDimensionSet dimensionSet) {
		for(ReportDimension dim : dimensionSet.getDimensions()) {
			if(dim.isMeasures())
				continue;
			dimensionsList.add(dim);
		}
		for(ReportDimension dim : dimensionSet.getDimensions()) {
			if(dim.isMeasures())
				continue;
			addDimensionName(dim);
		}
	}

	/**
	 * Each dimension before the one containing attribute contributes its current member name. That
	 * dimension contributes the attribute's current member reference and sets rootSet, so later
	 * dimensions add nothing. Example: dimensions A, B and C, with attribute in B, give two names
	 * and none for C.
	 */
	private void addDimensionName(ReportDimension dim) {
		if(rootSet)
			return;
		for(ReportLevel member : dim.getMembers()) {
			if(member == attribute) {
				rootSet = true;
				memberNames.add(MdxBuilder2.buildCurrentMemberRef(member));
				return;
			}
		}
		memberNames.add(dim.getCurrentMemberName());
	}
}
