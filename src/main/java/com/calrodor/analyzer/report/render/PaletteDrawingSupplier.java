/*
 * Hands out paints by cycling through arrays: getNextPaint walks the palette given to the
 * constructor and getNextFillPaint walks JFreeChart's default paint array, each with its own
 * counter that wraps by modulo.
 */
package com.calrodor.analyzer.report.render;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.io.Serializable;

import org.jfree.chart.ChartColor;
import org.jfree.chart.plot.DrawingSupplier;

/**
 * Supplies paints from a fixed color palette.
 */
public class PaletteDrawingSupplier implements Serializable, DrawingSupplier {

  private static final long serialVersionUID = -6180123528324346954L;
  
  private int paintIndex = 0;
  private int fillPaintIndex = 0;

  public static final Paint[] DEFAULT_PAINT_SEQUENCE = ChartColor.createDefaultPaintArray();
 
  private Color[] colors;
  
  public PaletteDrawingSupplier(Color[] colors) {
    this.colors = colors;
  }

  public Paint getNextPaint() {
    // With three colors, successive calls return colors 0, 1, 2, 0 and so on; an empty palette
    // makes the modulo throw ArithmeticException.
    Paint result = colors[paintIndex++ % colors.length];
    return result;
  }

  public Paint getNextOutlinePaint() {
    assert(false);  // not implemented
    return null;
  }
  
  public Stroke getNextStroke() {
    assert(false);  // not implemented
    return null;
  }
  
  public Stroke getNextOutlineStroke() {
    assert(false);  // not implemented
    return null;
  }

  public Shape getNextShape() {
    assert(false);  // not implemented
    return null;
  }

  public Paint getNextFillPaint() {
    // The fill counter is independent of the paint counter, so the two sequences advance
    // separately.
    Paint result = DEFAULT_PAINT_SEQUENCE[fillPaintIndex % DEFAULT_PAINT_SEQUENCE.length];
    fillPaintIndex++;
    return result;
  }
}
