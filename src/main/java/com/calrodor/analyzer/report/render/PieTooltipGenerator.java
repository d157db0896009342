/*
 * Builds the tooltip for a pie slice in a multiple-pie chart from the shared item and link text,
 * adding the slice share unless that text already ends in a percentage. setPlot must be called
 * before tooltips are generated, because the pie index and column index come from that plot. In
 * test mode each tooltip is also recorded with its pie row key and slice key.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportData;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

import org.jfree.chart.labels.PieToolTipGenerator;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.PieDataset;

public class PieTooltipGenerator extends TooltipGeneratorBase implements Serializable, PieToolTipGenerator {

	private static final long serialVersionUID = -451343649948998653L;

	// our Multiple Pie Plot
	private MultiplePiePlot multiplePlot;
	private NumberFormat numberFormat = NumberFormat.getInstance();
	private NumberFormat percentFormat = new DecimalFormat("0.00%");

	public static final String DEFAULT_TOOLTIP_FORMAT = "{0}: ({1}, {2})";
	public static final String PERCENT_FORMAT = "0.00%";

	public PieTooltipGenerator(ReportData reportContext, ChartRenderer model) {
		super(reportContext, model);
	}

	public void setPlot(MultiplePiePlot plot) {
		this.multiplePlot = plot;
	}

	public String generateToolTip(PieDataset dataset, Comparable key) {

		// The pie chart is reused for each pie, and its pie index tells which dataset row is being
		// drawn; it serves as the series index.
		int pieIndex = ((PiePlot)multiplePlot.getPieChart().getPlot()).getPieIndex();
		int colKey = multiplePlot.getDataset().getColumnIndex(key);
		StringBuffer tip = new StringBuffer();
		appendItemTooltip(tip, pieIndex, colKey);
		// A trailing '%' means the formatted value is already a percentage, so no share is
		// appended.
		boolean pctOnly = tip.charAt(tip.length()-1) == '%';
		// human-readable (localized) version of each item

		if (!pctOnly){
			Object[] items = createItemArray(dataset, key);
			tip.append(" (");
			tip.append(items[2].toString()); // add percentage
			tip.append(")");
		}
		appendLinkTooltip(tip);

		if (this.model.isTestMode()){
			model.testOutputs.add(Arrays.asList(
				multiplePlot.getDataset().getRowKey(pieIndex).toString(),
				key.toString(),
				tip.toString()
				)
			);
		}
		return tip.toString();
	}

	protected Object[] createItemArray(PieDataset dataset, Comparable key){
		// Same order as the default format: key, formatted value, percentage, formatted total.
		Object[] result = new Object[4];
		double s = DatasetUtilities.calculatePieDatasetTotal(dataset);
		result[0] = key.toString();
		Number n = dataset.getValue(key);
		if (n != null) {
			result[1] = this.numberFormat.format(n);
		}
		else{
			result[1] = "null";
		}
		// Only positive values get a share; null, zero or negative values show 0.00%. Example: 25
		// of a total of 200 gives 0.125, formatted as 12.50%.
		double dn = 0;
		if (n != null){
			double ln = n.doubleValue();
			if (ln > 0){

				dn = ln / s;
			}
		}
		result[2] = this.percentFormat.format(dn);
		result[3] = this.numberFormat.format(s);
		return result;

	}
}
