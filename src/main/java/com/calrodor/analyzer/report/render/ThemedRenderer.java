package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportModel;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;

import org.jfree.chart.LegendItem;

/**
 * This class applies the group by colorizing to the standard line renderer.
 */
public class ThemedRenderer extends LineWithShapesRenderer implements Serializable {
  private static final long serialVersionUID = 1L;

  private SeriesColorizer delegate;

  /**
   * Constructs a themed renderer.
   * 
   * @param chart The chart report.
   * @param rdata The report data.
   */
  public ThemedRenderer( ChartBuilder chart, ReportModel rdata ) {
    delegate = new SeriesColorizer( chart, rdata );
  }

  @Override
  public Paint getSeriesPaint( int server ) {
    // The colorizer's paint wins; a null from it means no group colour applies, so the standard
    // line renderer's series paint is used instead.
    Paint first = delegate.getSeriesPaint( server );
    if ( first == null ) {
      return super.getSeriesPaint( server );
    }
    return first;
  }

  @Override
  public Paint getItemPaint( int server, int category ) {
    // The cast requires the base renderer to return a Color; any other Paint throws
    // ClassCastException here.
    Color paint = ( Color )super.getItemPaint( server, category );
    return ( Color )delegate.colorForItem( paint, server, category );
  }

  @Override
  public LegendItem getLegendItem( int server, int category ) {
    // The legend colour is chosen per category by the colorizer.
    LegendItem item = super.getLegendItem( server, category );
    return delegate.colorLegendItem( item, category );
  }
}
