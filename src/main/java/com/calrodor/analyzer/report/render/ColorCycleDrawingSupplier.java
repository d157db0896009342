package com.calrodor.analyzer.report.render;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.jfree.chart.plot.DrawingSupplier;

/**
 * Special-purpose implementation of a <code>DrawingSupplier</code> that returns
 * a cycle of predefined colors, in order, each time a <code>Paint</code> is
 * requested.
 * 
 */
public class ColorCycleDrawingSupplier implements Serializable, DrawingSupplier {

	/** For serialization. */
	private static final long serialVersionUID = 5920810676922466737L;

	private int nextIndex = 0;
	private Color[] colors;
	/**
	 * Width 0 asks Java2D for the thinnest line the device can draw. One instance is shared by
	 * both stroke getters.
	 */
	private transient BasicStroke outlineStroke = new BasicStroke(0);

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.outlineStroke = new BasicStroke(0);
	}
	
	/**
	 * A circle 6 px across, centered on the data point.
	 */
	private static Shape defaultShape = new Ellipse2D.Double(-3.0, -3.0, 6.0, 6.0);

	/**
	 * Creates a supplier cycling through the given colors.
	 */
	public ColorCycleDrawingSupplier( Color[] colors) {
		this.colors = colors;
	}

	/**
	 * Returns the next paint in the cycle.
	 * 
	 * @return The next paint in the cycle.
	 */
	public Paint getNextPaint() {
		// Colors repeat in order. With 3 colors, calls 0 to 4 return colors 0, 1, 2, 0, 1. An
		// empty array makes the modulo divide by zero.
		Paint result = colors[this.nextIndex % this.colors.length];
		this.nextIndex++;
		return result;
	}

	/**
	 * Not supported.
	 * 
	 * @throws IllegalStateException always
	 */
	public Paint getNextFillPaint() {
		throw new IllegalStateException();
	}
	
	/**
	 * Not supported.
	 * 
	 * @throws IllegalStateException always
	 */
	public Paint getNextOutlinePaint() {
		throw new IllegalStateException();
	}

	/**
	 * Returns the shared zero-width stroke.
	 * 
	 * @return The stroke.
	 */
	public Stroke getNextStroke() {
		return outlineStroke;
	}
		
	/**
	 * Returns the shared zero-width stroke.
	 * 
	 * @return The outline stroke.
	 */
	public Stroke getNextOutlineStroke() {
		return outlineStroke;
	}

	/**
	 * Returns the shared circle shape.
	 * 
	 * @return The shape.
	 */
	public Shape getNextShape() {
		return defaultShape;
	}

}
