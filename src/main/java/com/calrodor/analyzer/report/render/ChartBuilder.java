/*
 * Pivots the report's row and column axis members into a category table and builds a JFreeChart of
 * the configured type from it. It also keeps a lookup from series and category keys back to the
 * source cells. The constructor runs configure, which reads measure and dimension counts from a
 * DimensionLayout, sets the footer, legend flag and axis note, and fills the table through
 * buildTable and addCell before calling the superclass configure. createChart then picks a plot by
 * chart type, attaches URL and tooltip generators that are handed this builder, and styles the
 * resulting category or multiple-pie plot. getDataPoint, getCategoryKey and getIndexes map dataset
 * indexes and category strings back to stored cells and keys.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.ChartTypeEnum;
import com.calrodor.analyzer.schema.report.SortOrderEnum;
import com.calrodor.analyzer.service.ChartConfig;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mondrian.olap.Cell;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.CategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.MultiplePiePlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.StackedAreaRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.CategoryURLGenerator;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ShapeUtilities;
import org.jfree.util.TableOrder;

/**
 * Reads and sets inherited ChartRenderer state such as report, options, measures, footer, note,
 * showLegend and maxValuesExceeded, so the order of configure steps matters.
 */
public class ChartBuilder extends ChartRenderer implements Serializable
{

  private static final long serialVersionUID = -6988440049864246687L;

  /**
   * Pivoted data shared by every chart creation method; buildTable fills it during configure, so
   * it is already populated when createChart runs.
   */
  private CategoryDataTable categoryData;
  /**
   * Built first in configure; supplies the measure and dimension counts and creates the series,
   * category and row keys for each cell.
   */
  private DimensionLayout dataAnalyzer;
  /**
   * Keyed by the series key string followed directly by the category key string, the same form
   * getDataPoint rebuilds; a later cell producing the same concatenation replaces the earlier
   * entry.
   */
  private Map<String,CellItemInfo> cellMap = new HashMap<String,CellItemInfo>();
  /**
   * Distinct category key strings accepted so far; addCell compares its size with
   * options.maxValues to stop adding new categories.
   */
  private Set<String> columnKeys = new HashSet<String>();
  /**
   * Distinct series key strings accepted so far, capped against options.maxValues in the same way
   * as the categories.
   */
  private Set<String> rowKeys = new HashSet<String>();
  /**
   * Instantiates a new report renderer.
   *
   * @param reportDef the report def
   * @param areaManager the area manager
   * @param chartConfig the chart config
   */
  ChartBuilder(ReportData reportDef, AnalysisAreaManager areaManager, ChartConfig chartConfig)
  {
    super(reportDef, areaManager, chartConfig);
    // Runs after the superclass constructor so the inherited report, options and measures that
    // configure reads are already set; configure itself ends by calling super.configure.
    configure();
  }

  /* (non-Javadoc)
   * @see com.calrodor.analyzer.report.render.ChartRenderer#configure()
   */
  @Override
  void configure()
  {
    // Must come first, because the counts below, includesMeasure in buildTable and all key
    // creation in addCell go through this layout.
    dataAnalyzer = new DimensionLayout(report, this);

    int numMeasures = dataAnalyzer.getMeasureCount();
    int numRowDims = dataAnalyzer.getRowCount();
    int numColDims = dataAnalyzer.getColumnCount();
    String label = null;

    // With one measure its label becomes the value-axis label and the data counts as multi-series,
    // except when there are no row or column dimensions at all; with several measures no single
    // label fits, so it is left empty.
    if (numMeasures == 1)
    {
      footer = getMeasureLabel(measures.get(0));
      multiSeries = true;
      if ((numColDims == 0) && (numRowDims == 0))
      {
        multiSeries = false;
      }
    }
    else
    {
      footer = "";
    }

    // measures.get(0) is read in every case, so at least one measure must exist; the first
    // measure's display units are appended to whichever footer was chosen above.
    footer = appendDisplayUnits(footer, measures.get(0));
    // Filling the table here, before super.configure, also sets maxValuesExceeded when either key
    // set has reached options.maxValues.
    categoryData = buildTable();

    // Row attribute labels joined as, for example, "Region, Year and Product" become the note used
    // as the category-axis title in each category chart.
    label = buildAttributeLabel(dataAnalyzer.getRowAttributes());
    note = label;

    // No column dimensions and a single measure hides the legend.
    if ((numColDims == 0) && (measures.size() == 1)){
      showLegend = false;
    }

    // No row or column attributes but several measures turns the legend on, overriding any earlier
    // value.
    if (reportDefinition.getRowAttributeList().size() == 0 && reportDefinition.getColumnAttributeList().size() == 0 && measures.size() > 1){
      showLegend = true;
    }
    super.configure();
  }

  /**
   * Creates the chart for the configured chart type.
   *
   * @return the created chart
   */
  @Override
  JFreeChart createChart()
  {
    JFreeChart chart = null;
    // One URL generator and one tooltip generator serve every category chart type; the
    // multiple-pie case uses its own URL generator together with the pie tooltip generator.
    CategoryUrlGenerator urlGen = new CategoryUrlGenerator(this);
    ToolTipGenerator tooltipGen = new ToolTipGenerator(report,this);
    PieTooltipGenerator pietooltipGen = new PieTooltipGenerator(report,this);
    
    // Each case maps a chart type to a create method; the stacked variants pass true as the last
    // argument only for percentage stacking, and any type not listed throws IllegalStateException.
    switch (options.chartType)
    {
    case VERTICAL_BAR:
      chart = createBarChart(PlotOrientation.VERTICAL, urlGen,tooltipGen);
      break;
    case STACKED_VERTICAL_BAR:
      chart = createStackedBarChart(PlotOrientation.VERTICAL, urlGen, tooltipGen,false);
      break;
    case PCT_STACKED_VERTICAL_BAR:
      chart = createStackedBarChart(PlotOrientation.VERTICAL, urlGen, tooltipGen,true);
      break;
    case HORIZONTAL_BAR:
      chart = createBarChart(PlotOrientation.HORIZONTAL, urlGen, tooltipGen);
      break;
    case STACKED_HORIZONTAL_BAR:
      chart = createStackedBarChart(PlotOrientation.HORIZONTAL, urlGen, tooltipGen,false);
      break;
    case PCT_STACKED_HORIZONTAL_BAR:
      chart = createStackedBarChart(PlotOrientation.HORIZONTAL, urlGen, tooltipGen, true);
      break;
    case LINE:
      chart = createLineChart(PlotOrientation.VERTICAL, urlGen, tooltipGen);
      break;
    case STACKED_AREA:
      chart = createStackedAreaChart(PlotOrientation.VERTICAL,urlGen,tooltipGen);
      break;
    case MULTIPLE_PIE:
      chart = createMultiplePieChart(TableOrder.BY_ROW,new MultiplePieUrlGenerator(this), pietooltipGen);
      break;
    default:
      throw new IllegalStateException(); // should never happen
    }
    
    // Stacked and stacked-area types show percentages in tooltips; setting this after the chart is
    // built still works because the renderer holds the same generator object.
    switch (options.chartType)
    {
      case STACKED_VERTICAL_BAR:
      case PCT_STACKED_VERTICAL_BAR:
      case STACKED_HORIZONTAL_BAR:
      case PCT_STACKED_HORIZONTAL_BAR:
      case STACKED_AREA:
        tooltipGen.setShowPercent(true);
        break;
      default:
        // do nothing
    }

    // Each create method reached above yields either a CategoryPlot or a MultiplePiePlot, so the
    // themed styling is chosen by plot class rather than by chart type.
    Plot plot = chart.getPlot();
    if (plot instanceof CategoryPlot)
    {
      configureCategoryPlot((CategoryPlot) plot);
    }
    else if (plot instanceof MultiplePiePlot)
    {
      configurePiePlot((MultiplePiePlot) plot);
    }

    return chart;
  }

  // performs additional themed configuration of a category plot
  /**
   * Configure category plot.
   *
   * @param plot the plot
   */
  private void configureCategoryPlot(CategoryPlot plot)
  {
    plot.setRangeGridlinesVisible(true);
    plot.setRangeGridlinePaint(new Color(216, 216, 216));
    plot.setRangeGridlineStroke(new BasicStroke(1f));
    plot.setRangeCrosshairVisible(false);

    CategoryAxis domainAxis = plot.getDomainAxis();
    domainAxis.setLabelFont(labelFont);
    domainAxis.setLabelPaint(options.labelColor);
    domainAxis.setTickLabelFont(labelFont);
    domainAxis.setTickLabelPaint(options.labelColor);
    // A ratio of 100 lets a category label be up to a hundred times its category's width, so long
    // labels are not cut to the slot.
    domainAxis.setMaximumCategoryLabelWidthRatio(100);
    domainAxis.setAxisLineVisible(false);
    domainAxis.setAxisLinePaint(new Color(0xCC, 0xCC, 0xCC));
    // Bar, line and area types with categories along the horizontal axis tilt labels 45 degrees;
    // the three horizontal bar types keep default positions because their categories run down the
    // vertical axis.
    if (options.chartType != ChartTypeEnum.HORIZONTAL_BAR && options.chartType != ChartTypeEnum.STACKED_HORIZONTAL_BAR && options.chartType != ChartTypeEnum.PCT_STACKED_HORIZONTAL_BAR) {
      domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
    }

    // The cast holds because every create method builds a NumberAxis for the value range.
    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
    rangeAxis.setAxisLinePaint(new Color(0xCC, 0xCC, 0xCC));
    styleAxis(rangeAxis);
    // Percent-stacked renderers draw fractions of each total, so the axis tops out at 1.0 and
    // ticks are formatted as percentages, 0.25 showing as 25%; all other types use integer tick
    // units.
    if (options.chartType == ChartTypeEnum.PCT_STACKED_HORIZONTAL_BAR || options.chartType == ChartTypeEnum.PCT_STACKED_VERTICAL_BAR){
      rangeAxis.setUpperBound(1.0);
      rangeAxis.setNumberFormatOverride(NumberFormat.getPercentInstance());
    }
    else{
      rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    }

  }

  // performs additional themed configuration of a PiePlot
  /**
   * Configure pie plot.
   *
   * @param mpplot the mpplot
   */
  private void configurePiePlot(MultiplePiePlot mpplot)
  {
    // The single pie plot styled below is the template the multiple-pie plot draws for every pie,
    // so each setting applies to all pies.
    mpplot.setOutlinePaint(null);
    mpplot.getPieChart().getTitle().setPaint(options.labelColor);
    mpplot.getPieChart().getTitle().setFont(labelFont);
    PiePlot plot = (PiePlot)mpplot.getPieChart().getPlot();
    plot.setBaseSectionOutlinePaint(Color.white);
    plot.setDrawingSupplier(new PaletteDrawingSupplier(getChartColors()));
    plot.setInsets(new RectangleInsets(0.0, 0.0, 0.0, 0.0));
    // The label generator receives the outer multiple-pie plot rather than the single template pie
    // plot.
    PieSectionPercentLabelGenerator labelGen = new PieSectionPercentLabelGenerator(this);
    labelGen.setPlot(mpplot);
    plot.setLabelGenerator(labelGen);
    plot.setLabelFont(footnoteFont);
    plot.setLabelPaint(options.labelColor);
    plot.setLabelOutlinePaint(null);
    plot.setLabelBackgroundPaint(null);
    plot.setLabelShadowPaint(null);
    plot.setLabelLinksVisible(true);
    mpplot.setInsets(new RectangleInsets(1.0,1.0,1.0,1.0));
  }

  // collects attributes into a comma separated list (for axis label)
  /**
   * Builds the attribute label.
   *
   * @param attrs the attrs
   * @return the string
   */
  private String buildAttributeLabel(Attribute[] attrs)
  {
    // Joins labels with ", " and puts " and " before the last: attributes A, B, C give "A, B and
    // C", one attribute gives just "A", and none gives an empty string.
    StringBuffer buffer = new StringBuffer();
    boolean lastSeries = false;
    int len = attrs.length;
    int i = 0;
    // In series-color model mode the first attribute is skipped, so attributes A, B give only "B".
    if (options.hasSeriesColorsAndModel()) {
      i = 1;
    }

    for (; i < len; i++)
    {
      // The separator is written only when something is already in the buffer, so the first label
      // never gets a leading comma.
      lastSeries = ((i == (len - 1)));
      if (buffer.length() != 0)
      {
        if (lastSeries)
        {
          buffer.append(" and ");
        }
        else
        {
          buffer.append(", ");
        }
      }
      Attribute attr = attrs[i];
      String value = ReportModel.getAttributeLabel(attr, "");
      // A null label falls back to the field label of the attribute's formula.
      if (value == null)
      {
        value = getFieldLabel(attr.getFormula(), false);
      }
      buffer.append(value);
    }
    return buffer.toString();
  }

  /**
   * Pivot report data into a JFreeChart category table.
   *
   * @return the category data table
   */
  private CategoryDataTable buildTable()
  {
    categoryData = new CategoryDataTable();
    // Each row member accepted by includesMeasure is paired with every column member, or with null
    // when there is no column axis, so 3 such rows and 4 columns make 12 addCell calls.
    for (int i = 0; i < rowAxisMembers.length; i++)
    {
      CellContext rowContext = rowAxisMembers[i];
      if (dataAnalyzer.includesMeasure(rowContext))
      {
        if (columnAxisMembers != null)
        {
          for (int j = 0, len = columnAxisMembers.length; j < len; j++)
          {
            addCell(rowContext, columnAxisMembers[j]);
          }
        }
        else
        {
          addCell(rowContext, null);
        }
      }
    }
    categoryData.finish();
    // Uses >=, so with maxValues 10 and exactly 10 distinct series the flag is set even though no
    // cell was dropped.
    if (rowKeys.size() >= options.maxValues || columnKeys.size() >= options.maxValues){
      maxValuesExceeded=true;
    }
    return categoryData;
  }

  /**
   * Examine the CellContext and record its data for charting.
   *
   * @param rowContext  the row context
   * @param colContext  the column context (may be null)
   */
  private void addCell(CellContext rowContext, CellContext colContext)
  {
    //if we are color coding by model only generate the series that match the series color model
    if (options.hasSeriesColorsAndModel() ){
      // In series-color model mode only cells whose category key equals the configured model key
      // are charted; others return before anything is recorded.
      SeriesKey category = dataAnalyzer.createCategoryKey(rowContext, colContext);
      //skip if doesn't match color model specified
      if (!(options.seriesModel.getKey().equals(category.getKey()) )){
        return;
      }
    }
    // The series key becomes the dataset row and the row key becomes the dataset column, the
    // category along the axis.
    SeriesKey series = dataAnalyzer.createSeriesKey(rowContext, colContext);
    SeriesKey category = dataAnalyzer.getRowKey(rowContext, colContext);
    //skip if the maximum number of values is already reached
    if (rowKeys.size() >= options.maxValues && !rowKeys.contains(series.getKey())){
      return;
    }
    if (columnKeys.size() >= options.maxValues && !columnKeys.contains(category.getKey())){
      return;
    }

    //save the cell and row and col context for lookup later
    CellItemInfo cellInfo = new CellItemInfo();
    cellInfo.members = new SeriesKey[]{series, category};
    cellInfo.cells = new Cell[] {getCell(rowContext, colContext)};
    // Stored for every accepted cell, so tooltips and URLs can find the source cell through
    // getDataPoint.
    cellMap.put(series.getKey()+category.getKey(),cellInfo);
    
    SortOrderEnum sortOrder = getSortOrder(rowContext);
    Number val = getCellNumber(rowContext, colContext);
    switch (options.chartType)
    {
      // Pie slices take the absolute value, so -5 becomes a slice of 5; when finiteOrNull yields
      // null the null is added as is.
      case MULTIPLE_PIE:
        //pie slices use absolute values
        if(finiteOrNull(val) != null) {  
          categoryData.addValue(Math.abs(finiteOrNull(val).doubleValue()), series, category, sortOrder);
        }
        else {
        categoryData.addValue(finiteOrNull(val), series, category, sortOrder);
        }
        break;
      default:
        categoryData.addValue(finiteOrNull(val), series, category, sortOrder);
        break;
    }
    // Keys are recorded only after a value is added, so the caps above count charted cells alone.
    rowKeys.add(series.getKey());
    columnKeys.add(category.getKey());
  }

  // ==== CHART CREATION METHODS ===

  /**
   * Creates a multiple pie chart.
   *
   * @param dataOrder      the data order
   * @param urlGen         the url gen
   * @param pieTooltipGen  the pie tooltip gen
   * @return the j free chart
   */
  private JFreeChart createMultiplePieChart(TableOrder dataOrder,
                                            MultiplePieUrlGenerator urlGen,
                                            PieTooltipGenerator pieTooltipGen)
  {
    // The outer plot draws one pie per dataset row, from the BY_ROW order passed by createChart,
    // using the pie chart built below as the template for each.
    MultiplePiePlot plot = new LegendPiePlot(categoryData,this,reportDefinition);
    PiePlot piePlot = new ColoredPiePlot(this, reportDefinition);
    piePlot.setShadowPaint(null);
    piePlot.setLabelShadowPaint(null);
    piePlot.setIgnoreNullValues(true);
    JFreeChart pieChart = new JFreeChart(piePlot);
    pieChart.removeLegend();
    pieChart.setBackgroundPaint(null);
    // The multiple-pie plot replaces this text with each pie's key when drawing, so what carries
    // over is the bold 12-point font and the bottom position.
    TextTitle seriesTitle = new TextTitle("Series Title",new Font("SansSerif", Font.BOLD, 12));
    seriesTitle.setPosition(RectangleEdge.BOTTOM);
    pieChart.setTitle(seriesTitle);
    plot.setPieChart(pieChart);
    plot.setDataExtractOrder(dataOrder);

    PiePlot pPlot = (PiePlot) plot.getPieChart().getPlot();
    // The URL and tooltip generators are given the outer plot and attached to the template pie
    // plot, the one that renders each section.
    urlGen.setPlot(plot);
    pPlot.setURLGenerator(urlGen);
    pieTooltipGen.setPlot(plot);
    pPlot.setToolTipGenerator(pieTooltipGen);
    pPlot.setBackgroundPaint(null);
    pPlot.setOutlineStroke(null);
    plot.setOutlineStroke(null);


    return new JFreeChart(subtitle, titleFont, plot, this.showLegend);
  }

  /**
   * Creates a bar chart.
   *
   * @param orientation the orientation
   * @param urlGen the url gen
   * @param tooltipGen the tooltip gen
   * @return the j free chart
   */
  private JFreeChart createBarChart(PlotOrientation orientation,
                                    CategoryURLGenerator urlGen,
                                    CategoryToolTipGenerator tooltipGen)
  {
    CategoryAxis categoryAxis = new CategoryAxis(this.note);
    NumberAxis numberAxis = new NumberAxis(footer);
   // With auto range off, applyRange is applied to the value axis before the plot is built.
   if (!options.autoRange) applyRange(numberAxis,false); 
    BarRenderer renderer = new DelegatingBarRenderer(this,reportDefinition);
    renderer.setToolTipGenerator(tooltipGen);
    renderer.setItemURLGenerator(urlGen);
    
    renderer.setShadowVisible(false);

    CategoryPlot plot = new CategoryPlot(categoryData, categoryAxis, numberAxis, renderer);
    plot.setOrientation(orientation);
    JFreeChart chart = new JFreeChart(subtitle, titleFont, plot, showLegend);
    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
    // Integer tick units are set here, and configureCategoryPlot sets them again for every
    // non-percentage type.
    rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    return chart;
  }

  /**
   * Creates a stacked or 100% stacked bar chart.
   *
   * @param orientation the orientation
   * @param urlGen the url gen
   * @param tooltipGen the tooltip gen
   * @param hundredPercent the hundred percent
   * @return the j free chart
   */
  private JFreeChart createStackedBarChart(PlotOrientation orientation,
                                           CategoryURLGenerator urlGen,
                                           CategoryToolTipGenerator tooltipGen,
                                           boolean hundredPercent)
  {
    CategoryAxis categoryAxis = new CategoryAxis(this.note);
    NumberAxis numberAxis = new NumberAxis(footer);
    if (!options.autoRange) applyRange(numberAxis,false);
    StackedBarRenderer renderer = new ColoredStackedBarRenderer(this,reportDefinition);
    renderer.setShadowVisible(false);
    renderer.setToolTipGenerator(tooltipGen);
    // With hundredPercent set each stack is drawn as shares of its total, which
    // configureCategoryPlot pairs with a 0 to 1 percentage axis.
    renderer.setRenderAsPercentages(hundredPercent);
    renderer.setItemURLGenerator(urlGen);

    CategoryPlot plot = new CategoryPlot(categoryData, categoryAxis, numberAxis, renderer);
    plot.setOrientation(orientation);

    return new JFreeChart(subtitle, titleFont, plot, showLegend);
  }

  /**
   * Creates a line chart.
   *
   * @param orientation the orientation
   * @param urlGen the url gen
   * @param tooltipGen the tooltip gen
   * @return the j free chart
   */
  private JFreeChart createLineChart(PlotOrientation orientation,
                                     CategoryURLGenerator urlGen,
                                     CategoryToolTipGenerator tooltipGen)
  {
    CategoryAxis categoryAxis = new CategoryAxis(this.note);
    NumberAxis numberAxis = new NumberAxis(footer);
   if (!options.autoRange) applyRange(numberAxis,false); 
    LineAndShapeRenderer renderer = new ThemedRenderer(this,reportDefinition);
    renderer.setToolTipGenerator(tooltipGen);
    renderer.setItemURLGenerator(urlGen);
    // The line width sets both the stroke and the marker size: with width 3 a circle or square
    // spans -3 to 3 around the point, a 6-unit box.
    float width = options.lineWidth;
    renderer.setStroke(new BasicStroke(width));
    // NONE hides markers entirely; any other shape not listed keeps the renderer's default
    // markers.
    switch (options.lineShape){
      case CIRCLE:
        Ellipse2D e = new Ellipse2D.Double(-width, -width, width*2, width*2);
        renderer.setShape(e);
        break;
      case SQUARE:
        Rectangle2D r = new Rectangle2D.Double(-width, -width, width*2, width*2);
        renderer.setShape(r);
        break;
      case TRIANGLE:
        Shape t = ShapeUtilities.createUpTriangle(width);
        renderer.setShape(t);
        break;
      case DIAMOND:
        Shape d = ShapeUtilities.createDiamond(width);
        renderer.setShape(d);
        break;
      case NONE:
        renderer.setShapesVisible(false);
        break;
      default:
        break;
    }
    CategoryPlot plot = new CategoryPlot(categoryData, categoryAxis, numberAxis, renderer);
    plot.setOrientation(orientation);

    return new JFreeChart(subtitle, titleFont, plot, showLegend);
  }

  /**
   * Creates an area chart.
   *
   * @param orientation the orientation
   * @param urlGen the url gen
   * @param tooltipGen the tooltip gen
   * @return the j free chart
   */
  private JFreeChart createAreaChart(PlotOrientation orientation,
                                     CategoryURLGenerator urlGen,
                                     CategoryToolTipGenerator tooltipGen)
  {
    CategoryAxis categoryAxis = new CategoryAxis(this.note);
    // A zero category margin makes adjacent areas meet with no gap between categories.
    categoryAxis.setCategoryMargin(0.0);
    NumberAxis numberAxis = new NumberAxis(footer);
    if (!options.autoRange) applyRange(numberAxis,false);
    Object dataset = null;
    AreaRenderer renderer = new ColoredAreaRenderer(this, reportDefinition);
    renderer.setToolTipGenerator(tooltipGen);
    renderer.setItemURLGenerator(urlGen);

    CategoryPlot plot = new CategoryPlot(categoryData, categoryAxis, numberAxis, renderer);
    plot.setOrientation(orientation);
    return new JFreeChart(subtitle, titleFont, plot, showLegend);
  }

  /**
   * Creates a stacked area chart.
   *
   * @param orientation the orientation
   * @param urlGen the url gen
   * @param tooltipGen the tooltip gen
   * @return the j free chart
   */
  private JFreeChart createStackedAreaChart(PlotOrientation orientation,
                                            CategoryURLGenerator urlGen,
                                            CategoryToolTipGenerator tooltipGen)
  {
    CategoryAxis categoryAxis = new CategoryAxis(this.note);
    // A zero category margin makes adjacent stacked areas meet with no gap between categories.
    categoryAxis.setCategoryMargin(0.0);
    NumberAxis numberAxis = new NumberAxis(footer);
    if (!options.autoRange) applyRange(numberAxis,false);    
    Object dataset = null;
    StackedAreaRenderer renderer = new ColoredStackedAreaRenderer(this, reportDefinition);
    renderer.setToolTipGenerator(tooltipGen);
    renderer.setItemURLGenerator(urlGen);

    CategoryPlot plot = new CategoryPlot(categoryData, categoryAxis, numberAxis, renderer);
    plot.setOrientation(orientation);
    return new JFreeChart(subtitle, titleFont, plot, showLegend);
  }

  /**
   * Returns the appropriate data point entry based upon the row and column indexes.
   *
   * @param dataSetRowIndex the data set row index
   * @param dataSetColumnIndex the data set column index
   * @return the data point
   */
  @Override
  CellItemInfo getDataPoint(int dataSetRowIndex, int dataSetColumnIndex)
  {
    // The dataset row index gives the series key and the column index gives the category key;
    // their concatenation finds the entry addCell stored, or null when none was stored.
    SeriesKey seriesKey = (SeriesKey)categoryData.getRowKey(dataSetRowIndex);
    SeriesKey categoryKey = (SeriesKey)categoryData.getColumnKey(dataSetColumnIndex);
    return cellMap.get(seriesKey.getKey()+categoryKey.getKey());
  }

  @Override
  SeriesKey getCategoryKey(int rowID)
  {
    SeriesKey ret = null;
    if (options.chartType != ChartTypeEnum.MULTIPLE_PIE ){
      ret = (SeriesKey)categoryData.getRowKey(rowID);
    }
    else{
      ret = (SeriesKey)categoryData.getColumnKey(rowID);
    }
    return ret;
  }

  /**
   * Returns the DimensionLayout's cached indexes for the given category string.
   */
  public int[] getIndexes(String category) {
    return dataAnalyzer.getCachedIndexes(category);
  }

}
