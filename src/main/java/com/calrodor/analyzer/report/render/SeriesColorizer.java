/*
 * Applies selection-based colouring to chart items and legend entries: items matching the
 * SelectionFilter keep their colour and the rest become translucent gray. It also supplies
 * explicit series colours from the chart options when they are configured.
 */
package com.calrodor.analyzer.report.render;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.LegendItem;

import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.format.selection.SelectionFilter;

// centralize grayscale conversion logic
public class SeriesColorizer implements Serializable{
	private static final long serialVersionUID = -4496313336210525928L;
	ChartRenderer model;
	SelectionFilter filter;
	public SeriesColorizer(ChartRenderer model, ReportModel tableModel){
		this.model = model;
		this.filter = new SelectionFilter(tableModel, model);
	}

	public Paint colorForItem(Color p, int series, int item){
		CellItemInfo thisItem = model.getDataPoint(series, item);
		// Items with no data point are returned unchanged.
		if (thisItem == null){
			return p;
		}
		// is this selected?
		boolean isSelected = false;
		if (filter.matchesSelection(thisItem)){
			isSelected = true;
		}
		if (isSelected){
			return p;
		}
		else{
			return toGrayscale(p);
		}
	}

	Color toGrayscale(Color p){

		// luminance-weighted gray, semi-transparent
		double luminance = 0.299 * p.getRed() + 0.587 * p.getGreen()
			+ 0.114 * p.getBlue();
		// Example: pure red (255,0,0) gives 0.299 × 255 = 76.2, so gray (76,76,76) with alpha 80
		// of 255.
		return new Color((int) luminance, (int) luminance, (int) luminance, 80);
	}

	public LegendItem colorLegendItem(LegendItem item, int series){

		SeriesKey key = model.getCategoryKey(series);
		boolean isSelected = false;
		if (filter.matchesLegend(key)){
			isSelected = true;
		}
		if (!isSelected){

			Color p = (Color) item.getFillPaint();
			p = toGrayscale(p);
			item.setFillPaint(p);
			item.setOutlinePaint(p);
		}
		return item;
	}

	public Paint getSeriesPaint(int series){
		if (this.model.getOptions().hasSeriesColorsAndModel() || this.model.getOptions().hasSeriesColorsOnly()){
			SeriesKey k = this.model.getCategoryKey(series);
			// Colours are looked up by the series category key; a missing colour when series
			// colours are configured is an error, not a fallback. Returning null below lets
			// callers use their default paint.
			Color result = this.model.getOptions().seriesColors.get(k.getKey());
			if (result == null){
				throw new IllegalStateException("Unable to find color for series: " + k.toString());
			}
			return result;
		}
		return null;
	}
}
