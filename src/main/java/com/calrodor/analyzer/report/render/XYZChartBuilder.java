/*
 * Builds a bubble chart: configure lays out rows with SizeZoneInfo, fills an XYZ dataset and takes
 * axis labels from the X and Y measures, and createChart turns that dataset into a plot. Each
 * plotted point is also stored in the cells map under its series key and point index, which lets
 * getDataPoint give renderers and generators the cube cells behind an item. configure must finish
 * before createChart, which reads the dataset, labels, maxValue and legend flag it sets.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.service.ChartConfig;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import mondrian.olap.Cell;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.DefaultXYZDataset;

/**
 * This renderer builds a chart based on X,Y, and Z values. This chart will render one or
 * more series of point based on the first three columns of the chart (in categories layout).
 * The chart supports optional bubble coloring with a fourth member.
 */
public class XYZChartBuilder extends ChartRenderer implements Serializable {
  
  private static final long serialVersionUID = -6526492646377585930L;
  
  private DefaultXYZDataset dataset;
  private SizeZoneInfo seriesLayout;
  
  private Map<String, CellItemInfo> cells = new HashMap<String, CellItemInfo>();
  
  /**
   * Starts at negative infinity so the first Z value replaces it; stays there when no point is
   * plotted.
   */
  private Number maxValue = Double.NEGATIVE_INFINITY;

  /**
   * Static and public, so a change affects every instance; with 5 each side of an auto range is
   * padded by a tenth of its span.
   */
  public static double rangePadDivisor = (double) 5;
  
  public XYZChartBuilder(ReportData report, AnalysisAreaManager panel, ChartConfig chartRenderInfo) {
    super(report, panel, chartRenderInfo);
    configure();
  }

  @Override
  void configure() {
    seriesLayout = new SizeZoneInfo(report, this);
    // Set before buildDataset, so the flag is in place while series keys are built.
    multiSeries = true;
    buildDataset();

    Measure xAxis = reportDefinition.getVisibleMeasures().get(seriesLayout.getXOffset());
    Measure yAxis = reportDefinition.getVisibleMeasures().get(seriesLayout.getYOffset());

    note = getMeasureLabel(xAxis);
    footer = getMeasureLabel(reportDefinition.getVisibleMeasures().get(seriesLayout.getYOffset()));
    
    note = appendDisplayUnits(note, xAxis);
    footer = appendDisplayUnits(footer, yAxis);
    
    if (seriesLayout.getColorCount() == 0) {
      showLegend = false;
    }
    
    // The base configure runs last, after the dataset and labels exist.
    super.configure();
  }

  @Override
  JFreeChart createChart() {
    JFreeChart chart = buildChart2();
    styleGridlines(chart.getXYPlot());
    return chart;
  }

  private void styleGridlines(XYPlot plot) {
    plot.setRangeGridlinesVisible(true);
    plot.setRangeGridlinePaint(new Color(0xd8, 0xd8, 0xd8));
    plot.setRangeGridlineStroke(new BasicStroke(1f));
    plot.setRangeCrosshairVisible(false);
    plot.setDomainGridlinesVisible(true);
    plot.setDomainGridlinePaint(new Color(0xd8, 0xd8, 0xd8));
    plot.setDomainGridlineStroke(new BasicStroke(1f));
    styleAxis(plot.getDomainAxis());
    styleAxis(plot.getRangeAxis());
  }


  private void buildDataset() {

    dataset = new DefaultXYZDataset();
    if (columnAxisMembers == null) {
      return;
    }
    int cols = columnAxisMembers.length;
    // Rows come in blocks of one row per visible measure; each block and column gives one point,
    // with offsets picking its X, Y, size and color rows. E.g. with three measures and offsets 0,
    // 1, 2, rows 0 to 2 make one point and rows 3 to 5 the next.
    int numXValues = reportDefinition.getVisibleMeasures().size();

    // collect series with data
    Map<SeriesKey, List<Double>[]> xyzValues = new TreeMap<SeriesKey, List<Double>[]>();

    colLoop:
    for (int c = 0; c < cols; c++) {
      CellContext colContext = columnAxisMembers[c];

      for (int r = 0; r < rowAxisMembers.length; r += numXValues) {
        CellContext rowContext = rowAxisMembers[r + seriesLayout.getXOffset()];
        
        // for color by series, check to see if it is the current series
        if(options.hasSeriesColorsAndModel()) {
          // With series colors and a model, only points whose category key matches the model's key
          // are kept.
          SeriesKey obtainedKey = seriesLayout.createCategoryKey(rowContext, colContext);
          if(!options.seriesModel.getKey().equals(obtainedKey.getKey())) {
            continue;
          }
        }

        CellContext yContext = rowAxisMembers[r + seriesLayout.getYOffset()];
        CellContext zContext = rowAxisMembers[r + seriesLayout.getSizeIndex()];
        CellContext vContext = null;
        // An offset of -1 means no color measure, so the point gets three cells instead of four.
        if (seriesLayout.getColorOffset() != -1) {
          vContext = rowAxisMembers[r + seriesLayout.getColorOffset()];
        }

        SeriesKey itemKey = seriesLayout.compareRows(rowContext, colContext);
        SeriesKey seriesKey = seriesLayout.createSeriesKey(rowContext, colContext);

        // The TreeMap looks keys up with compareTo, so series keys that compare as 0 share one
        // bucket.
        List<Double>[] bucket = xyzValues.get(seriesKey);
        if (bucket == null) {
          bucket = new ArrayList[3];
          bucket[0] = new ArrayList<Double>();
          bucket[1] = new ArrayList<Double>();
          bucket[2] = new ArrayList<Double>();
          xyzValues.put(seriesKey, bucket);
        }
        CellItemInfo info = new CellItemInfo();
        info.members = new SeriesKey[]{seriesKey, itemKey};
        if(vContext == null) {
          info.cells = new Cell[]{
              getCell(rowContext, colContext),
              getCell(yContext, colContext),
              getCell(zContext, colContext)
          };
        } else {
          info.cells = new Cell[]{
              getCell(rowContext, colContext),
              getCell(yContext, colContext),
              getCell(zContext, colContext),
              getCell(vContext, colContext)
          };
        }
        // Points with empty cells are dropped, but their bucket was already created, so a series
        // whose points are all empty still appears with no values.
        if (hasEmptyCells(info)) {
          continue;
        }
        // The index is the point's position before it is added, matching the item index used by
        // getDataPoint; e.g. the third point of series key A~ is stored as A~~2.
        cells.put(buildCellKey(seriesKey, bucket[0].size()), info);
        
        Number xValue = getCellNumber(rowContext, colContext);
        Number yValue = getCellNumber(yContext, colContext);
        Number zValue = getCellNumber(zContext, colContext);
        
        if (zValue.doubleValue() > maxValue.doubleValue()) {
          maxValue = zValue;
        }

        bucket[0].add(xValue.doubleValue());
        bucket[1].add(yValue.doubleValue());
        bucket[2].add(zValue.doubleValue());
             
        // Once more points than options.maxValues are stored, both loops stop; the point that
        // crossed the limit stays in the chart.
        if (cells.size() > options.maxValues) {
          maxValuesExceeded = true;
          break colLoop;
        }
      }
      
    }

    // Series are added in SeriesKey order, which fixes the series indexes the renderer and
    // generators see.
    for (Map.Entry<SeriesKey, List<Double>[]> xyz : xyzValues.entrySet()) {
      double[][] values = new double[3][];
      values[0] = toPrimitiveArray(xyz.getValue()[0]); // X
      values[1] = toPrimitiveArray(xyz.getValue()[1]); // Y
      values[2] = toPrimitiveArray(xyz.getValue()[2]); // Z
      
      dataset.addSeries(xyz.getKey(), values);
    }
  }
  
  private double[] toPrimitiveArray(List<Double> list) {
    int sz = list.size();
    double[] arr = new double[sz];
    for (int i = 0; i < sz; i++) {
      arr[i] = list.get(i).doubleValue();
    }
    return arr;
  }

  private JFreeChart buildChart2() {

    NumberAxis domainAxis = new NumberAxis(note);
    // Neither axis is forced to include zero, so points far from the origin fill the plot.
    domainAxis.setAutoRangeIncludesZero(false);

    NumberAxis rangeAxis = new NumberAxis(footer);
    rangeAxis.setAutoRangeIncludesZero(false);
   
    XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, null);

    // A fixed range comes from applyRange; otherwise the data range is widened on both sides.
    if(!options.autoRange) {
      applyRange(domainAxis, false);
    } else {
      // E.g. a data range of 0 to 100 with divisor 5 gives a pad of 10, so the axis shows -10 to
      // 110.
      double range = Math.abs(domainAxis.getRange().getUpperBound() - domainAxis.getRange().getLowerBound()) / rangePadDivisor / 2;
      domainAxis.setRange(new Range(domainAxis.getRange().getLowerBound() - range, domainAxis.getRange().getUpperBound() + range), true, false);
    }

    if(!options.autoRangeSecondary) {
      applyRange(rangeAxis, true);
    } else {
      double range = Math.abs(rangeAxis.getRange().getUpperBound() - rangeAxis.getRange().getLowerBound()) / rangePadDivisor / 2;
      rangeAxis.setRange(new Range(rangeAxis.getRange().getLowerBound() - range, rangeAxis.getRange().getUpperBound() + range), true, false);
    }

    // The renderer, tooltip and URL generators all get this builder, so they reach points through
    // getDataPoint.
    XYItemRenderer renderer = new BubbleRenderer(this, reportDefinition, maxValue);
    renderer.setBaseToolTipGenerator(new XyTooltipGenerator(report, this));
    renderer.setURLGenerator(new XyUrlGenerator(this));
    plot.setRenderer(renderer);
    plot.setOrientation(PlotOrientation.VERTICAL);

    return new JFreeChart(subtitle, titleFont, plot, showLegend);
  }
  
  /**
   * Missing cell values are replaced with zero so that every point has
   * well defined X, Y and Z values.
   */
  @Override
  public Number getCellNumber(CellContext rowContext, CellContext colContext) {
    Number n = super.getCellNumber(rowContext, colContext);
    if ( n == null ) {
      // A missing value counts as 0, so the doubleValue calls in buildDataset never meet null.
      n = 0;
    }
    return n;
  }

  static String buildCellKey(SeriesKey seriesKey, int pointIndex) {
    StringBuffer buf = new StringBuffer();
    buf.append(seriesKey.getKey()).append("~").append(pointIndex);
    return buf.toString();
  }

  @Override
  CellItemInfo getDataPoint(int series, int item) {
    SeriesKey seriesKey = (SeriesKey) dataset.getSeriesKey(series);
    CellItemInfo info = cells.get(buildCellKey(seriesKey, item));
    return info;
  }

  @Override
  SeriesKey getCategoryKey(int series) {
    return (SeriesKey) dataset.getSeriesKey(series);
  }

  @Override
  public int[] getIndexes(String level) {
    return seriesLayout.getCachedIndexes(level);
  }

}
