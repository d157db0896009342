/*
 * Draws XY shape charts whose series, item and legend colors come from a SeriesColorizer, falling
 * back to the default renderer paint where the colorizer gives no series paint. Points backed by
 * three cells are first colored by their third cell using the report's scatter color set and
 * reverse flag.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportModel;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.LegendItem;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

/**
 * Uses a new palette to render line and shape charts.
 */
public class PaletteLineRenderer extends XYLineAndShapeRenderer implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  private SeriesColorizer paintHelper;
  private ChartRenderer context;

  public PaletteLineRenderer(ChartRenderer chartBuilder, ReportModel report) {
    // Lines off, shapes on: points are drawn as markers only.
    super(false, true);
    paintHelper = new SeriesColorizer(chartBuilder, report);
    context = chartBuilder;
  }
  
  @Override
  public Paint getSeriesPaint(int series) {
    Paint p = paintHelper.getSeriesPaint(series);
    if (p == null) {
      p = super.getSeriesPaint(series);
    }
    return p;
  }

  @Override
  public Paint getItemPaint(int series, int item) {
    // The base item paint must be a Color, as it is cast here.
    Color paint = (Color) super.getItemPaint(series, item);
    
    CellItemInfo info = context.getDataPoint(series, item);
    if (info != null && info.cells.length == 3) {
      paint = context.getHelper().colorForSet(context.getContextMember(info.cells[2]),
          info.cells[2], context.getOptions().scatterColorSet, 
          context.getOptions().scatterReverseColors.booleanValue());
    }
    
    // The colorizer gets the final say over both the base and the scatter color.
    return (Color) paintHelper.colorForItem(paint, series, item);
  }
  
  @Override
  public LegendItem getLegendItem(int datasetIndex, int series) {
    LegendItem item = super.getLegendItem(datasetIndex, series);
    return paintHelper.colorLegendItem(item, series);
  }

}
