/*
 * Builds pie section labels from the owning ChartRenderer's formatted cell value rather than the
 * dataset number, and appends the section percentage unless that value already ends in '%'.
 * setPlot must be called before generateSectionLabel, which reads the current pie index from the
 * plot and maps the section key to a column to fetch the data point. In test mode each label is
 * also recorded in the renderer's testDetails.
 */
package com.calrodor.analyzer.report.render;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.PieDataset;

public class PieSectionPercentLabelGenerator extends StandardPieSectionLabelGenerator  implements Serializable{

	private static final long serialVersionUID = -4446527059269414094L;

	private MultiplePiePlot plot;
	private ChartRenderer report;
	
	public static final String PERCENT_FORMAT = "0.00%";
	
	public PieSectionPercentLabelGenerator( ChartRenderer report ) {
		super("{1}",
				NumberFormat.getInstance(),
				new DecimalFormat(PERCENT_FORMAT));
		this.report = report;
	}

	void setPlot( MultiplePiePlot plot ){
		this.plot = plot;
	}
	
	public String generateSectionLabel( PieDataset data, Comparable key) {
		
		PiePlot piePlot = (PiePlot)plot.getPieChart().getPlot();
		int pieIndex = piePlot.getPieIndex();
		int index = plot.getDataset().getColumnIndex(key);

		CellItemInfo info = report.getDataPoint(pieIndex, index);
		if( info == null ){
			return null;  // missing data
		}
		
		String value = report.formatCell( info.cells[0] );
		
		StringBuffer sb = new StringBuffer();
		sb.append(value);
		
		// show percent also ...
		Object[] items = createItemArray(data, key);
		// items[2] is the percentage formatted with PERCENT_FORMAT, for example 0.1234 becomes
		// 12.34%.
		if( !value.endsWith("%") ){
			sb.append(" (");
			sb.append(items[2].toString());
			sb.append(")");
		}
		
		if( report.isTestMode() ){
			report.testDetails.add(Arrays.asList(new String[]{plot.getDataset().getRowKey(pieIndex).toString(),key.toString(),sb.toString()}));
		}
		
		return sb.toString();

	}
	
}
