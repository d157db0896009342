/*
 * Draws each XYZ data point as a filled, outlined circle whose diameter grows in proportion to its
 * z value relative to maxBubbleSize, measured against the pixel span of the range axis. Item
 * colours come from the fourth cell of the model's data point when there is one, mapped through
 * the scatter colour set. They are then passed through SeriesColorizer, so items outside the
 * current selection turn translucent gray. Series paints and legend items go through the same
 * colorizer, so explicit series colours from the chart options take precedence over the default
 * paints.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBubbleRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;
import org.jfree.ui.RectangleEdge;

public class BubbleRenderer extends XYBubbleRenderer implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Built in the constructor from the same model that drawItem and getItemPaint query, so
	 * selection graying and series colours agree with the drawn items.
	 */
	private SeriesColorizer seriesColorizer;
	private double maxBubbleSize;
	private ChartRenderer model;
	/**
	 * Used only for the bubble outline in drawItem; it is swapped into the Graphics2D and the
	 * previous stroke is restored afterwards.
	 */
	private Stroke outlineStroke = new BasicStroke(2.0f);

	public BubbleRenderer(ChartRenderer model, ReportModel tableModel, Number maxBubbleSize){
		super(2); // scale bubbles on the range axis
		seriesColorizer = new SeriesColorizer(model, tableModel);
		this.maxBubbleSize = maxBubbleSize.doubleValue();
		this.model = model;
		// Zero-width base strokes; the visible bubble outline is drawn in drawItem with
		// outlineStroke instead.
		setBaseOutlineStroke(new BasicStroke(0.0f));
		setBaseStroke(new BasicStroke(0.0f));
	}

	@Override
	public Paint getSeriesPaint(int series){

		// The colorizer returns the configured series colour when the chart options define series
		// colours, otherwise null, and then the superclass paint lookup applies.
		Paint p = seriesColorizer.getSeriesPaint(series);
		if (p == null){
			p = super.getSeriesPaint(series);
		}
		return p;
	}

	@Override
	public Paint getItemPaint(int series, int item){
		// The cast assumes paints are Color instances, as the colorizer and the darker() outline
		// in drawItem also require.
		Color p = (Color) super.getItemPaint(series, item);
		CellItemInfo thisItem = model.getDataPoint(series, item);
		// Only items with exactly four cells carry a colour value; cells[3] is mapped through the
		// scatter colour set, optionally reversed, and replaces the default series paint.
		if (thisItem != null && thisItem.cells.length == 4){

			p = model.getHelper().colorForSet(
				model.getContextMember(thisItem.cells[3]),
				thisItem.cells[3],
				model.getOptions().scatterColorSet,
				model.getOptions().scatterReverseColors.booleanValue()
			);
		}
		// Unselected items are converted to gray here, so every bubble fill and outline drawn in
		// drawItem reflects the current selection.
		return (Color) seriesColorizer.colorForItem(p, series, item);
	}


	@Override
	public LegendItem getLegendItem(int series, int item) {
		LegendItem legendItem = super.getLegendItem(series, item);
		return seriesColorizer.colorLegendItem(legendItem, item);
	}

	public void drawItem(Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot, ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item, CrosshairState crosshairState, int pass) {
        if (!getItemVisible(series, item)) {
            return;
        }

        PlotOrientation orientation = plot.getOrientation();
        double x = dataset.getXValue(series, item);
        double y = dataset.getYValue(series, item);
        double z = Double.NaN;
        if (dataset instanceof XYZDataset) {
            z = ((XYZDataset) dataset).getZValue(series, item);
        }

        // Items without a z value (NaN, or a dataset that is not XYZ) are not drawn and get no
        // label, entity or crosshair update.
        if (!Double.isNaN(z)) {
            RectangleEdge domainAxisLocation = plot.getDomainAxisEdge();
            RectangleEdge rangeAxisLocation = plot.getRangeAxisEdge();
            double transX = domainAxis.valueToJava2D(x, dataArea,
                    domainAxisLocation);
            double transY = rangeAxis.valueToJava2D(y, dataArea,
                    rangeAxisLocation);

            double transDomainZero = 0.0;
            double transRangeZero = 0.0;

            // rangeMax is the Java2D coordinate of the axis lower bound and rangeMin that of the
            // upper bound, so their difference is the pixel span of the range axis; on a vertical
            // plot the lower bound lies lower on screen, making it positive.
            double rangeMax = rangeAxis.valueToJava2D(
            	rangeAxis.getRange().getLowerBound(),
            	dataArea,
            	rangeAxisLocation);

            double rangeMin = rangeAxis.valueToJava2D(
            	rangeAxis.getRange().getUpperBound(),
            	dataArea,
            	rangeAxisLocation);

            // The value is used as the full width and height of the circle. Example: with z equal
            // to maxBubbleSize the diameter is the range span divided by rangePadDivisor; with z
            // at half of maxBubbleSize it is half of that.
            double transRadius = ((rangeMax - rangeMin) / XYZChartBuilder.rangePadDivisor)
					* (z / maxBubbleSize );

            // abs keeps the size positive for a negative z or an inverted axis, where the span
            // difference is negative.
            double transDiameterX = Math.abs(transRadius);
            double transDiameterY = Math.abs(transRadius);

            Ellipse2D circle = null;

            // handle plot orientation
            if (orientation == PlotOrientation.VERTICAL) {
                circle = new Ellipse2D.Double(transX - transDiameterX / 2,
                        transY - transDiameterY / 2, transDiameterX,
                        transDiameterY);
            } else if (orientation == PlotOrientation.HORIZONTAL) {
                // In a horizontal plot the domain runs vertically, so the translated x and y swap
                // their screen roles.
                circle = new Ellipse2D.Double(transY - transDiameterY / 2,
                        transX - transDiameterX / 2, transDiameterY,
                        transDiameterX);
            }

            Paint p = getItemPaint(series, item);
            g2.setPaint(p);  // assume fully opaque
            g2.fill(circle);

            Stroke s = g2.getStroke();
            g2.setStroke(this.outlineStroke);
            // The outline is a darker shade of the fill, drawn with the 2-pixel stroke; the
            // previous stroke is restored so later drawing is unaffected.
            g2.setPaint(((Color)p).darker());
            g2.draw(circle);
            g2.setStroke(s);

            // draw the item label if there is one...
            if (isItemLabelVisible(series, item)) {
                if (orientation == PlotOrientation.VERTICAL) {
                    drawItemLabel(g2, orientation, dataset, series, item,
                            transX, transY, false);
                } else if (orientation == PlotOrientation.HORIZONTAL) {
                    drawItemLabel(g2, orientation, dataset, series, item,
                            transY, transX, false);
                }

            }

            int domainAxisIndex = plot.getDomainAxisIndex(domainAxis);
            int rangeAxisIndex = plot.getRangeAxisIndex(rangeAxis);
            EntityCollection entities = null;
            if (info != null) {
                entities = info.getOwner().getEntityCollection();
            }
            // Entities for tooltips and clicks are registered only when rendering info is being
            // collected and the circle touches the data area, with the hotspot at the circle
            // centre.
            if ((entities != null) && circle.intersects(dataArea)) {
                addEntity(entities, circle, dataset, series, item,
                        circle.getCenterX(), circle.getCenterY());
            }

            // Crosshair tracking uses the data values and the translated centre, whether or not an
            // entity was added.
            updateCrosshairValues(crosshairState, x, y, domainAxisIndex,
                    rangeAxisIndex, transX, transY, orientation);
        }
	}
}
