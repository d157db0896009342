/*
 * Pie plot whose section colours are adjusted by a SeriesColorizer. Each section's default paint
 * is passed in with the current pie index as the row and the section's position in the dataset as
 * the column.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportModel;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.plot.PiePlot;

public class ColoredPiePlot extends PiePlot implements Serializable {

	private static final long serialVersionUID = 6749420843364927923L;
	
	private SeriesColorizer colorizer;

    public ColoredPiePlot(final ChartBuilder chartBuilder, final ReportModel model) {
    	// Built without a dataset, so one must be set before drawing, or getDataset() in
    	// lookupSectionPaint fails.
    	super(null);
    	this.colorizer = new SeriesColorizer(chartBuilder, model);

    }

    @SuppressWarnings("unchecked")
	@Override
	protected Paint lookupSectionPaint(final Comparable sectionKey, final boolean selected) {
    	Color sectionPaint = (Color) super.lookupSectionPaint(sectionKey, selected);
        // A section key not in the dataset gives index -1, which is passed on to the colorizer
        // unchanged.
        int itemIndex = this.getDataset().getIndex(sectionKey);
        int pieIndex = this.getPieIndex();
        
        return (Color) colorizer.colorForItem(sectionPaint, pieIndex, itemIndex);

    }
    
    
}
