/*
 * Finds the measure in the size zone. The zone's first entry is matched by id against the owner's
 * measures, and sizeIndex keeps the last match, or -1 if there is none. The zone must be
 * non-empty, because get(0) is called on it.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.schema.report.Measure;

import java.util.List;

class SizeZoneInfo extends ChartItemIndex {

	int sizeIndex = -1;
	
	SizeZoneInfo(ReportData report, ChartRenderer owner) {
		super(report, owner);
		
		List<String> zones = getZone("size" ,false);
		String sizeFormula = zones.get(0);

		for( int i=0; i<owner.measures.size(); i++){
			Measure measure = owner.measures.get(i);
			if( sizeFormula.equals(measure.getId()) ){
				sizeIndex = i;
			}
		}
	}
	
	int getSizeIndex(){
		return sizeIndex;
	}

}
