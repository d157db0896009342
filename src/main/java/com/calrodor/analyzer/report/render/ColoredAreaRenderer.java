/*
 * Draws area charts with colours taken from a SeriesColorizer built from the chart builder and
 * report model. Series paint comes from the colorizer, falling back to the JFreeChart default when
 * it returns null. Each item's paint and each legend item are passed through the colorizer before
 * use.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportModel;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.LegendItem;
import org.jfree.chart.renderer.category.AreaRenderer;

public class ColoredAreaRenderer extends AreaRenderer implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private SeriesColorizer colorizer;

    public ColoredAreaRenderer(final ChartBuilder chartBuilder, final ReportModel model) {
    	colorizer = new SeriesColorizer(chartBuilder, model);
    }
    
    @Override
    public Paint getSeriesPaint(int series) {
    	Paint seriesPaint = this.colorizer.getSeriesPaint(series);
    	
    	// A null from the colorizer means it has no colour for this series, so the renderer's own
    	// lookup is used.
    	if ( seriesPaint == null ) {
    		seriesPaint = super.getSeriesPaint(series);
    	}
    	return seriesPaint;
    }

    @Override
    public Paint getItemPaint(int row, int column) {
    	// The cast needs the inherited item paint to be a Color; a gradient or other Paint would
    	// throw ClassCastException.
    	Color seriesPaint = (Color) super.getItemPaint(row, column);
    	
    	return (Color) colorizer.colorForItem(seriesPaint, row, column);
    }
    
    @Override
    public LegendItem getLegendItem(int datasetIndex, int series) {
    	LegendItem legendItem = super.getLegendItem(datasetIndex, series);
        
        return colorizer.colorLegendItem(legendItem, series);
    }
}
