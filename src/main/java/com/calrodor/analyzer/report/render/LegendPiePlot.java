/*
 * Adjusts a multiple-pie legend so each entry carries the key of the slice it stands for and is
 * grayed by SeriesColorizer when it is outside the selection.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportModel;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.data.category.CategoryDataset;
import org.jfree.util.TableOrder;

public class LegendPiePlot extends MultiplePiePlot implements Serializable{
	private static final long serialVersionUID = -3876610346787567088L;
	private SeriesColorizer colorizer;

	public LegendPiePlot(CategoryDataset dataset, ChartBuilder chartBuilder, ReportModel tableModel){

		super(dataset);
		colorizer = new SeriesColorizer(chartBuilder, tableModel);
	}

	@Override
	public LegendItemCollection getLegendItems(){
		LegendItemCollection result = super.getLegendItems();

		CategoryDataset dataset = getDataset();
		List keys = null;
		// With BY_ROW each pie is a row, so its slices, and therefore the legend, follow the
		// column keys; BY_COLUMN is the reverse. Key i is paired with legend item i.
		if (getDataExtractOrder() == TableOrder.BY_ROW){
			keys = dataset.getColumnKeys();
		}
		else if (getDataExtractOrder() == TableOrder.BY_COLUMN){
			keys = dataset.getRowKeys();
		}
		if (keys != null){
			int series = 0;
			for (Iterator iterator = keys.iterator(); iterator.hasNext();){
				Comparable key = (Comparable) iterator.next();
				LegendItem item = result.get(series);
				item.setSeriesKey(key);
				colorizer.colorLegendItem(item, series);
				series++;
			}
		}
		return result;
	}
}
