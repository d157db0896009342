/*
 * Line chart renderer that links each point to the nearest earlier non-null value in its row, so
 * gaps in the data do not break the line. Drawing happens over the two passes LineAndShapeRenderer
 * uses. Pass 0 draws connecting lines. Pass 1 draws the point's shape and label and registers its
 * entity, so shapes are painted on top of every line.
 */
package com.calrodor.analyzer.report.render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.EntityCollection;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.CategoryItemRendererState;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.util.ShapeUtilities;

public class LineWithShapesRenderer extends LineAndShapeRenderer implements Serializable {

	private static final long serialVersionUID = 2128879867327686274L;

	/**
	 * Sets visible outlined shapes. With fill paint off, filled shapes use the series paint. Lines
	 * use a 3-unit stroke and shape outlines a 5-unit stroke.
	 */
	public LineWithShapesRenderer() {
		super();
		
		setToolTipGenerator(new StandardCategoryToolTipGenerator());

        setShapesVisible(true);
        setDrawOutlines(true);
        setUseFillPaint(false);    
        setFillPaint(Color.white);
        setStroke(new BasicStroke(3F));
        setOutlineStroke(new BasicStroke(5F));
	}
	
	@Override
	public void drawItem(Graphics2D g2, CategoryItemRendererState state, 
			Rectangle2D dataArea, CategoryPlot plot, CategoryAxis domainAxis, 
			ValueAxis rangeAxis, CategoryDataset dataset, int row, 
			int column, int pass) {

		// do nothing if the renderer is set to be invisible for this row or column
		if (!getItemVisible(row, column)) {
			return;
		}
		
		// do nothing if both the line and shape for the point have been set to 
		// be invisible
		boolean lineVisible = this.getItemLineVisible(row, column);
		
		if (!lineVisible && !getItemShapeVisible(row, column)) {
			return;
		}
		
		// A null value means this column draws nothing at all; its neighbours are joined over it
		// by the backward search below.
		Number v = dataset.getValue(row, column);
        if (v == null) {
            return;
        }
        
        PlotOrientation orientation = plot.getOrientation();

        double x = domainAxis.getCategoryMiddle(column, getColumnCount(), 
                dataArea, plot.getDomainAxisEdge());
        double value = v.doubleValue();
        double transY = rangeAxis.valueToJava2D(value, dataArea, 
                plot.getRangeAxisEdge());
        
        // the first column has no previous data point to draw a line from
        if (pass == 0 && lineVisible && column != 0) {

			// loop back to previous columns for a non-null value
			for (int i = column - 1; i >= 0; i--) {
				Number va = dataset.getValue(row, i);
				if (va != null) {

					double previousValue = va.doubleValue();
					double transX2 = domainAxis.getCategoryMiddle(i, getColumnCount(), 
					        dataArea, plot.getDomainAxisEdge());
			        double transY2 = rangeAxis.valueToJava2D(previousValue, dataArea, plot.getRangeAxisEdge());

					// Horizontal plots swap the axes, so the value coordinate becomes x and the
					// category coordinate becomes y.
					Line2D line = null;
			        if (orientation == PlotOrientation.HORIZONTAL) {
			        	line = new Line2D.Double(transY2, transX2, transY, x);
			        }
			        else if (orientation == PlotOrientation.VERTICAL) {
			        	line = new Line2D.Double(transX2, transY2, x, transY);
			        }

		            g2.setPaint(getItemPaint(row, column));
		            g2.setStroke(getItemStroke(row, column));
		            g2.draw(line);
		            // Stops at the nearest non-null earlier point; without the break, lines would
		            // run to every earlier value.
		            break;
				}
			}
    	}
        
        // draw the point itself
        if (pass == 1) {

        	// The shape is moved to the data point; for horizontal plots the coordinates are
        	// swapped as for lines.
        	Shape shape = getItemShape(row, column);
        	if (orientation == PlotOrientation.HORIZONTAL) {
        		shape = ShapeUtilities.createTranslatedShape(shape, transY, x);
        	}
        	else if (orientation == PlotOrientation.VERTICAL) {
        		shape = ShapeUtilities.createTranslatedShape(shape, x, transY);
        	}

        	if (getItemShapeVisible(row, column)) {
        		if (getItemShapeFilled(row, column)) {
        			if (this.getUseFillPaint()) {
        				g2.setPaint(getItemFillPaint(row, column));
        			}
        			else {
        				g2.setPaint(getItemPaint(row, column));
        			}
        			g2.fill(shape);
        		}
        		if (getDrawOutlines()) {
        			if (getUseOutlinePaint()) {
        				g2.setPaint(getItemOutlinePaint(row, column));
        			}
        			else {
        				g2.setPaint(getItemPaint(row, column));
        			}
        			g2.setStroke(getItemOutlineStroke(row, column));
        			g2.draw(shape);
        		}
        	}
        	if (isItemLabelVisible(row, column)) {
        		if (orientation == PlotOrientation.HORIZONTAL) {
        			// The last argument marks negative values so the label can be placed on the
        			// other side of the point.
        			drawItemLabel(g2, orientation, dataset, row, column, transY, 
        					x, (value < 0.0));
        		}
        		else if (orientation == PlotOrientation.VERTICAL) {
        			drawItemLabel(g2, orientation, dataset, row, column, x, 
        					transY, (value < 0.0));
        		}
        	}
        	
            // add an entity for the item
        	EntityCollection entities = state.getEntityCollection();
        	if (entities != null) {
        		// The entity uses the translated shape, so tooltip and image-map hit areas match
        		// the drawn point.
        		addItemEntity(entities, dataset, row, column, shape);
        	}
        }
	}
}
