package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportModel;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.LegendItem;
import org.jfree.chart.renderer.category.BarRenderer;

/**
 * The Class DelegatingBarRenderer.
 */
public class DelegatingBarRenderer extends BarRenderer implements Serializable
{
  /**
   * A bar renderer whose series, item and legend colours come from SeriesColorizer, with
   * BarRenderer's defaults as the fallback.
   */
  private static final long serialVersionUID = 1L;
  private SeriesColorizer colorizer;

/**
 * Constructor
 * @param chartbuilder
 * @param reportModel
 */
  public DelegatingBarRenderer(ChartBuilder chartbuilder, ReportModel reportModel)
  {
    colorizer = new SeriesColorizer(chartbuilder, reportModel);
  }

  @Override
  public Paint getSeriesPaint(int index)
  {
    Paint ret = colorizer.getSeriesPaint(index);
    // A null from the colorizer means it has no colour for this series, so the superclass paint is
    // used.
    if (ret == null)
    {
      ret = super.getSeriesPaint(index);
    }
    return ret;
  }

  /**
   * Returns the paint for an item.  Overrides the default behaviour inherited from
   * the superclass.
   *
   * @param row  the series.
   * @param column  the category.
   *
   * @return The item color.
   */
  @Override
  public Paint getItemPaint(int row, int column)
  {
    // The casts require the default item paint to be a Color. Any other Paint would throw
    // ClassCastException.
    Color defaultColor = (Color)super.getItemPaint(row, column);
    return (Color)colorizer.colorForItem(defaultColor, row, column);
  }

  @Override
  public LegendItem getLegendItem(int datasetIndex, int series)
  {
    LegendItem li = super.getLegendItem(datasetIndex, series);
    LegendItem newItem = colorizer.colorLegendItem(li, series);
    return newItem;
  }

}
