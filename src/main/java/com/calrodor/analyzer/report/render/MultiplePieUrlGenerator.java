package com.calrodor.analyzer.report.render;

import java.io.Serializable;

import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.urls.PieURLGenerator;
import org.jfree.data.general.PieDataset;

public class MultiplePieUrlGenerator extends LinkBuilder implements Serializable, PieURLGenerator {

  private static final long serialVersionUID = -2343123985791957121L;
  private MultiplePiePlot    plot;

  public MultiplePieUrlGenerator( ChartRenderer context ) {
    super( context );
  }

  /**
   * The hyperlink code is aware of the series grouping. It gets the plot
   * index from the plot, and the column index from the dataset
   * and uses those indexes in the context to get the
   * label (members) and value (cells).
   */
  public String generateURL( PieDataset arg0, Comparable key, int arg2 ) {
    // The pie index comes from the plot's current sub-chart, so setPlot must be called before any
    // URL is generated.
    int pieIndex = ((PiePlot)plot.getPieChart().getPlot()).getPieIndex();
    int index = plot.getDataset().getColumnIndex( key );
    CellItemInfo info = context.getDataPoint( pieIndex, index );
    // A missing data point leaves that slice without a link.
    if (info == null) return null;
    return buildLinkScript( info.members[0], info.members[1] );
  }

  public void setPlot( MultiplePiePlot mplot ) {
    this.plot = mplot;
  }
}
