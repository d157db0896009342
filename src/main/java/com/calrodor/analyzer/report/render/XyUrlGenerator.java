/*
 * Builds link scripts for points in XY and XYZ charts. It takes the series and item members of the
 * CellItemInfo that the chart holds at a series and item index. No URL is returned when the item
 * has no data or the link mode is NONE.
 */
package com.calrodor.analyzer.report.render;

import java.io.Serializable;

import org.jfree.chart.urls.XYURLGenerator;
import org.jfree.chart.urls.XYZURLGenerator;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYZDataset;

public class XyUrlGenerator extends LinkBuilder implements Serializable, XYURLGenerator, XYZURLGenerator {
  private static final long serialVersionUID = 6211169077797758610L;

    XyUrlGenerator( ChartRenderer context ) {
    super( context );
  }

  private String urlFor(CellItemInfo info){
      // The link mode is read on each call, so setting it to NONE suppresses every URL.
      if( context.getLinkState().linkType == ChartRenderer.LinkMode.NONE ){
          return null;
      }else{
    return this.buildLinkScript( info.members[0], info.members[1] );
      }
  }

  public String generateURL( XYDataset arg0, int seriesIndex, int itemIndex ) {
    CellItemInfo data = null;
    if (context instanceof XYLineChartReport)
      data = ((XYLineChartReport)context).getDataPoint( seriesIndex, itemIndex );
    else
      data = ((XYZChartBuilder)context).getDataPoint( seriesIndex, itemIndex );
    if (data == null) {
      return null;
    }
    return urlFor(data);
  }

  public String generateURL( XYZDataset arg0, int arg1, int arg2 ) {
    CellItemInfo data = ((XYZChartBuilder)context).getDataPoint( arg1, arg2 );
    if (data == null) {
      return null;
    }
    return urlFor( data );
  }

}
