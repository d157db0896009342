package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.BackgroundFillEnum;
import com.calrodor.analyzer.schema.report.ChartDisplayUnits;
import com.calrodor.analyzer.schema.report.ChartTypeEnum;
import com.calrodor.analyzer.schema.report.LinkEnum;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.Message;
import com.calrodor.analyzer.schema.report.MessageType;
import com.calrodor.analyzer.schema.report.SelectionItem;
import com.calrodor.analyzer.schema.report.SelectionItemEnum;
import com.calrodor.analyzer.schema.report.SortOrderEnum;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.ClientRequestIdResolver;
import com.calrodor.analyzer.util.FileUtil;
import com.calrodor.analyzer.util.JaxbMarshaller;
import com.calrodor.analyzer.report.format.selection.SelectionUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import mondrian.olap.Cell;
import mondrian.olap.Member;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.block.LengthConstraintType;
import org.jfree.chart.block.RectangleConstraint;
import org.jfree.chart.encoders.EncoderUtil;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.chart.entity.LegendItemEntity;
import org.jfree.chart.entity.PieSectionEntity;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.entity.XYItemEntity;
import org.jfree.chart.imagemap.ImageMapUtilities;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.Size2D;

/**
 * <code>ChartRenderer</code> outputs a ReportData to PNG file as a chart
 * and an imagemap in HTML.
 *
 */
public abstract class ChartRenderer extends ReportRenderer implements Serializable {

	private static final long serialVersionUID = 6425398308296410009L;

  private static Log log = LogFactory.getLog(ChartRenderer.class);

  private final static String DEFAULT_FONT_FAMILY = "SansSerif";

  String placeholder = "";

  //----------------- settings provided from chart options or configuration ---

  Font titleFont;
  Font labelFont;
  Font footnoteFont;
  Font legendFont;
  String subtitle;
  String note;
  String footer;

  boolean testMode = false;

  final com.calrodor.analyzer.service.ChartConfig options;

  boolean maxValuesExceeded = false;
  boolean multiSeries = false;

  boolean showLegend = true;

  int maxSelectionCount;//Load from a global property

  List<Measure> measures = new ArrayList<Measure>();

  /**
   * The members of rows of this chart, with totals and subtotals excluded.
   */
  com.calrodor.analyzer.report.CellContext[] rowAxisMembers;

  /**
   * The members of columns of this chart, with totals and subtotals excluded.
   */
  com.calrodor.analyzer.report.CellContext[] columnAxisMembers;

  /**
   * Result from {@link #resolveLinks}. Describes which of the levels of the row and column axes (if any)
   * is to be used to link to another report for a given point in the chart.
   */
  private LinkSettings linkState;

  List<List<String>> testOutputs;
  List<List<String>> testDetails;

  //----------------- end of settings provided from constructor ---------------------

  /**
   * Determines in which way sub-charts are linked to the detail reports
   */
  public enum LinkMode {
  	/**
  	 * Generate a dashboard link
  	 */
  	DASHBOARD_LINK,

    /**
     * Link to the position of the hyperlink as specified for the series
     */
    HYPERLINK,

    /**
     * Link to the child level of the linked level
     */
    KEEP_AND_SHOW,
    
    /**
     * Do not generate any link
     */
    NONE;
  }

	/**
	 * Construct a renderer.
	 *
	 * @param data  input report
	 * @param areaManager  analysis browser instance with which this object is rendering
	 * @param options  configuration parameters for chart
	 */
  ChartRenderer(com.calrodor.analyzer.report.ReportData data, final AnalysisAreaManager areaManager, final com.calrodor.analyzer.service.ChartConfig options) {
    super(data, areaManager);
    this.options = options;
    // The limit defaults to 1000 when the property is absent.
    this.maxSelectionCount = appContext.getIntProperty("filter.selection.max.count", 1000);

    String familyLabel = DEFAULT_FONT_FAMILY;
    String familyLegend = DEFAULT_FONT_FAMILY;

    // "Default" means the built-in SansSerif family.
    if (!options.labelFontFamily.equals("Default")) {
      familyLabel = options.labelFontFamily;
    }

    if (!options.legendFontFamily.equals("Default")) {
      familyLegend = options.legendFontFamily;
    }

    // Sizes derive from labelSize, e.g. 10 gives a 14-point bold title, 10-point labels and
    // 9-point footnotes.
    titleFont = new Font(familyLabel, Font.BOLD, options.labelSize + 4);
    labelFont = new Font(familyLabel, options.labelStyle, options.labelSize);
    footnoteFont = new Font(familyLabel, Font.PLAIN, options.labelSize - 1);
    legendFont = new Font(familyLegend, options.legendStyle, options.legendSize);

    this.measures = this.reportDefinition.getVisibleMeasures();
    // The chart's row axis is the report's column side (MDX axis 0, with the measures, always
    // there); its column axis is the report's row side (axis 1, null for a one-axis report).
    rowAxisMembers = removeTotals(data.getColumnContexts());
    columnAxisMembers = removeTotals(data.getRowContexts());

    // The legend is hidden when the options turn it off.
    if (!options.showLegend) {
      showLegend = false;
    }

    // -1 means unset. Defaults of 500 by 300 are written back into the shared options.
    if (options.height == -1) {
      options.height = 300;
    }

    if (options.width == -1) {
      options.width = 500;
    }
  }

  /**
   * Resolves the links and subtitle for this report.
   */
  void configure() {
    // Links are resolved before the legend rules below. Coloring by series hides the legend, but a
    // multiple pie chart always shows it, even when the options turned it off, because that check
    // runs last.
    resolveLinks();
		// If coloring by series rather than measure, add a subtitle explaining that.
		if (options.hasSeriesColorsAndModel()) {
			subtitle = options.seriesModel.toString();
      showLegend = false;
		}
	  if (options.chartType == ChartTypeEnum.MULTIPLE_PIE) {
	    showLegend = true;
	  }
  }

  /**
   * Returns a string, appending the name of the display units to it.
   *
   * @param name String to append to
   *
   * @return the current format string
   */
  String appendDisplayUnits(String name, Measure measure){
    // format the measure name per chart display units value
    ChartDisplayUnits displayUnits = getDisplayUnits(measure);
    // UNITS_0 adds no suffix and returns name unchanged, null included. Otherwise a null name
    // becomes empty. " - " is inserted only between a non-empty name and the units label.
    if (displayUnits != ChartDisplayUnits.UNITS_0) {
      if (name == null) {
        name = "";
      }
      if (name.length() != 0) {
        name += " - ";
      }
      name += localizationService.getString("dlgChartOption_" + displayUnits.toString());
    }
    return name;
  }

  /**
	 * Creates the chart specific to this renderer.
	 *
   * @return the chart
	 */
  abstract JFreeChart createChart();

  /**
   * Creates a chart.
   * @return the chart
   */
  JFreeChart buildChart() {

    JFreeChart chart = createChart();

  	// standard config
    Plot plot = chart.getPlot();
    plot.setInsets(new RectangleInsets(10, 10, 10, 10));
    plot.setOutlinePaint(null);
    plot.setBackgroundPaint(null);

    // Series colors are drawn in turn from the chart color list.
    plot.setDrawingSupplier( new ColorCycleDrawingSupplier(getChartColors()));
    // set background
    chart.setBackgroundPaint(options.backgroundColor);
    // A gradient runs from backgroundColorEnd at the top to backgroundColor at the chart height,
    // without cycling.
    if (!options.hasSeriesColorsAndModel() && !options.hasSeriesColorsAndModel()) {
    	if(options.backgroundFill == BackgroundFillEnum.GRADIENT){
			 	GradientPaint gradient = new GradientPaint(0, 0, options.backgroundColorEnd, 0, options.height, options.backgroundColor, false);
				chart.setBackgroundPaint(gradient);
			}
    }

    LegendTitle legend = chart.getLegend();
    // A chart may have no legend, in which case legend styling is skipped.
    if (legend != null) {
      legend.setItemFont(legendFont);
      legend.setItemPaint(options.legendColor);
      legend.setMargin(10, 0, 10, 10);
      legend.setBorder(BlockBorder.NONE);
      legend.setPadding(5, 10, 5, 10);
      switch(options.legendPosition){
        case TOP :
          legend.setPosition(RectangleEdge.TOP);
          break;
        case RIGHT :
          legend.setPosition(RectangleEdge.RIGHT);
          break;
        case BOTTOM :
          legend.setPosition(RectangleEdge.BOTTOM);
          break;
        case LEFT :
          legend.setPosition(RectangleEdge.LEFT);
          break;
        // Any other position keeps JFreeChart's default legend position.
        default:
      }
      legend.setBackgroundPaint(options.legendBackgroundColor);
      // This replaces the earlier BlockBorder.NONE, so the final border is light gray.
      legend.setBorder(new BlockBorder(Color.LIGHT_GRAY));
    }

    if(chart.getTitle() != null){
      chart.getTitle().setPaint(options.labelColor);
    }

    return chart;
  }

  /**
   * Writes a legend image to a PNG file.
   *
   * @param writer PrintWriter for buffered character output
   *
   * @return File
   *
   * @exception IOException
   */
  File writeLegendImage(PrintWriter writer) throws IOException {

    // instantiate the chart
    JFreeChart chart = buildChart();
    File file = null;

    try {

      // In test mode images go to bin/testlog/ instead of the temp directory.
      String dir = testMode? "bin/testlog/": FileUtil.getTempDir();
      file = FileUtil.createTempFile("png", dir);

      // get the legend from the chart
      LegendTitle legend = chart.getLegend();

      // Create a new buffered image
      BufferedImage bufferedImage = new BufferedImage(options.width, options.height, BufferedImage.TYPE_INT_ARGB);

      // Get the graphics for Painting onto the image.
      Graphics2D graphics2D = bufferedImage.createGraphics();

      // Arrange and determine the legend size
      RectangleConstraint constraint = new RectangleConstraint(options.width, new Range(0, options.width), LengthConstraintType.RANGE, options.height, new Range(0, options.height), LengthConstraintType.RANGE);
      Size2D size = legend.arrange(graphics2D, constraint);

      // Correct any floating-point error, though the legend may be off by a pixel
      options.width = (int)Math.ceil(size.width);
      options.height  = (int)Math.ceil(size.height);

      // Create a new buffered image of the correct size
      bufferedImage = new BufferedImage(options.width, options.height, BufferedImage.TYPE_INT_ARGB);

      //Now paint the legend onto the image
      graphics2D = bufferedImage.createGraphics();

      legend.draw(graphics2D, new Rectangle2D.Double(0,0, options.width, options.height));

      //Clean up
      graphics2D.dispose();

      // Write the image out
      OutputStream out = new BufferedOutputStream(new FileOutputStream(file));

      // The stream is closed even if encoding fails.
      try {
        EncoderUtil.writeBufferedImage(bufferedImage, "png", out);
      } finally {
        out.close();
      }

    } catch (IOException e) {
      log.error(e.toString(), e);
      throw e;
    }

    return file;
  }

  /**
	 * Writes a chart image to a PNG file.
	 * <p>
	 * The method creates a PNG file and writes an imagemap to
	 * a PrintWriter. A map must be used with the image file to set the
	 * tooltip or URL for any item listed on the map.
	 *
   * @param writer  PrintWriter for buffered character output
   * @param render  boolean which indicates whether it is time to render or not
	 *
	 * @return File full path of an image file
	 *
	 * @exception IOException
	 */
  File writeChartImage(PrintWriter writer, boolean render) throws IOException {

    // instantiate the chart
    JFreeChart chart = buildChart();

    // collects the chart entities for the image map
    ChartRenderingInfo info = null;
    File file = null;
    info = new ChartRenderingInfo(new StandardEntityCollection());
    try {

      String dir = testMode? "bin/testlog/": FileUtil.getTempDir();
      file = FileUtil.createTempFile("png", dir);

      // get image filename (without path elements)
      String filename = file.getName();

      // info collects the entity areas that the image map is built from.
      ChartUtilities.saveChartAsPNG(file, chart, options.width, options.height, info);
      // When render is false the PNG is still written, but no image map is emitted.
      if (render) {
        ImageMapUtilities.writeImageMap(writer, filename,
          info, new TooltipFragmentGenerator(), new CvHrefTagFragmentGenerator());
      }

    } catch (IOException e) {
      log.error(e.toString(), e);
      throw e;
    }

    return file;
  }

  /**
   * Writes a chart image to PNG file and then creates HTML
   * image references including the correct map file.
   *
   * @param writer PrintWriter for buffered character output
   * @param render  boolean which indicates whether it is time to render or not
   *
   * @return File full path of image file
   *
   * @exception IOException
   */
  public File renderChart(PrintWriter writer, boolean render) throws IOException {

    // The PNG must exist before the img tag that references its file name is written.
    File imageFile = writeChartImage(writer, render);
    imageFile = this.writeHtmlImageTag(writer, imageFile);
    logDebugInfo();
    return imageFile;
  }

  /**
   * Renders the legend image, and the HTML image tags that reference it.
   *
   * Note that the dimensions of the legend are known only after
   * it is rendered. The chart options are updated with
   * the dimensions so the client code may later access them.
   *
   * @param writer PrintWriter for buffered character output stream
   *
   * @return File full path of image file
   *
   * @exception IOException
   */
  public File renderChart(PrintWriter writer) throws IOException {
    // Without a legend nothing is written and null is returned. The options report a 0 by 0 size
    // so the client sees an empty legend.
    if (!showLegend) {
      options.height = 0;
      options.width = 0;
      return null;
    } else {
      PrintWriter out = new PrintWriter(writer);
      File imageFile = writeLegendImage(out);
      return this.writeHtmlImageTag(writer, imageFile);
    }
  }

	private File writeHtmlImageTag(PrintWriter writer, File imageFile) throws IOException {
    
    StringWriter xmlStringWriter = new StringWriter();
	  Message message = new Message();
    message.setSelectionItems(reportDefinition.getReport().getSelectionItems());
    // The selection warning wins over the max-values warning. Success is reported only when
    // neither applies. The selection warning fires when the item count equals maxSelectionCount
    // exactly.
    if (maxSelectionCount == message.getSelectionItems().getSelectionItem().size()) {
      message.setId("ExceededMaxSelectionItems");
      message.setType(MessageType.WARN);
      message.setDetails(areaManager.getLocalizationService().getString("ExceededMaxSelectionItems", maxSelectionCount));
	  } else if (this.isMaxValuesExceeded()) {
      message.setId("ExceededMaxChartValues");
      message.setType(MessageType.WARN);
      message.setDetails(areaManager.getLocalizationService().getString("ExceededMaxChartValues", options.maxValues));
	  } else {
      message.setId("successGenerateReport");
      message.setType(MessageType.SUCCESS);
    }
	  // The status message is emitted as XML inside an HTML comment, ahead of the img tag.
	  writer.append("<!-- ");
		JaxbMarshaller.writeMessage(writer, message);
		writer.append(" -->");
	  writer.append( xmlStringWriter.getBuffer());
    writer.append("<img src='");
    // Outside test mode the image is fetched through chart/getChart by resolved file name. In test
    // mode the bare file name points at the local file.
    if (!testMode) {
      writer.append("chart/getChart");
      writer.append("?filename=");
      writer.append(ClientRequestIdResolver.resolve(areaManager.getCVAppContext(), imageFile.getName()));
    } else {
      writer.append(imageFile.getName());
    }
    writer.append("' width='");
    writer.append(Integer.toString(options.width));
    writer.append("' height='");
    writer.append(Integer.toString(options.height));
    writer.append("' style='border:0;'");
    // The map name matches the one writeImageMap uses, which is the image's bare file name.
    writer.append(" usemap='#");
    writer.append(imageFile.getName());
    writer.append("'");
    writeRowAndColumnCount(writer);
    writer.append("/>");
    return imageFile;
	}

	/**
	 * Returns null if the number supplied is infinite or NaN.
   *
	 * @param number
	 *
	 * @return Number
	 */
  public static Number finiteOrNull(Number number) {
    // null passes through. Infinite and NaN become null. Finite values are returned as the
    // original Number object.
    if (number == null){
		  return null;
		}
    Double d = number.doubleValue();
    return ((d.isInfinite() || d.isNaN())? null: number);
  }

  public boolean isMaxValuesExceeded()
  {
    return maxValuesExceeded;
  }

	public boolean isShowLegend() {
		return showLegend;
	}

  public boolean isTestMode()
  {
    return testMode;
  }

  /**
   * The test output lists are created only when test mode is switched on. getTestOutputs and
   * getTestDetails need that first.
   */
  public void setTestMode(boolean testMode)
  {
    this.testMode = testMode;
    if (testMode) {
      testOutputs = new ArrayList<List<String>>();
      testDetails = new ArrayList<List<String>>();
    }
  }

  /**
   * Finds the link level specifications.
   *
   */
  void resolveLinks() {

    // Chart has no report to link to
    linkState = new LinkSettings();
    linkState.linkType = LinkMode.NONE;

    // This handles Dashboard type links
    for (Attribute element : attributesByFormula.values()) {
      if (element.getLink() != null && element.getLink().getType() == LinkEnum.DASHBOARD) {
        linkState.linkType = LinkMode.DASHBOARD_LINK;
        return;
      }
    }

    // Look for hyperlinks, first on the row axis (the report's column side, axis 0)
    if (findHyperlinkAttribute(report.getColumnSortFields(), true)) {
      return;
    }

    // Then on the column axis (the report's row side, axis 1)
    if (report.getAxisCount() == 2 && findHyperlinkAttribute(report.getRowSortFields(), false)) {
      return;
    }

    // Drill links are searched on one axis only for line, stacked area and multiple pie charts,
    // and for any other type with exactly one column attribute while multi-chart is shown. That
    // axis is the column axis of a two-axis report or the row axis of a one-axis report, and the
    // result is unflagged. Other charts try rows (flagged) first, then columns. If nothing
    // matches, the link type stays NONE.
    if ( options.chartType == ChartTypeEnum.LINE  || options.chartType == ChartTypeEnum.STACKED_AREA
        || options.chartType == ChartTypeEnum.MULTIPLE_PIE
        || (options.chartType != ChartTypeEnum.LINE && options.chartType != ChartTypeEnum.STACKED_AREA
            && options.chartType != ChartTypeEnum.MULTIPLE_PIE && reportDefinition.getColumnAttributeList().size() == 1 && reportDefinition.getChartOptions().isShowMultiChart() )) {
      if (report.getAxisCount() == 2 && findChildLevelLink(report.getRowSortFields(), false)) {
        // on column axis for dual axis
      	return;
      } else if (report.getAxisCount() == 1 && findChildLevelLink(report.getColumnSortFields(), false)) {
        // on row axis
      	return;
      }
    } else {
      // then on the row axis, check if further drills have been defined
      if (findChildLevelLink(report.getColumnSortFields(), true)) {
        return;
      }

      // and finally on the column axis
      if (report.getAxisCount() == 2 && findChildLevelLink(report.getRowSortFields(), false)) {
        return;
      }
    }
  }

  /**
   * Finds out whether an link has been defined on an attribute at some level of an axis.
   *
   * @param sortLevels  the levels to be inspected, each level is given as a SortField object
   * @param flagged  the flag stored with the resulting link settings
   *
   * @return true if a hyperlink has been defined
   */
  private boolean findHyperlinkAttribute(List<com.calrodor.analyzer.report.SortField> sortLevels, boolean flagged) {

    // Levels are scanned from last to first, so the innermost matching level wins. index records
    // that level's position in the list.
    for (int i = sortLevels.size() - 1; i >= 0; i--) {
      com.calrodor.analyzer.report.SortField sortField = sortLevels.get(i);
      Attribute attribute = attributesByFormula.get(sortField.getName());

      if (attribute != null && attribute.getLink() != null) {
        linkState.level = sortField.getLevel();
        linkState.flagged = flagged;
        linkState.index = i;
        linkState.linkType = LinkMode.HYPERLINK;
        return true;
      }
    }
    return false;
  }

  /**
   * Finds out whether drilling down has been defined on an attribute at some level of an axis.
   *
   * @param sortLevels  the levels to be inspected, each level is given as a SortField object
   * @param flagged  the flag stored with the resulting link settings
   *
   * @return true if a link has been defined
   */
  private boolean findChildLevelLink(List<com.calrodor.analyzer.report.SortField> sortLevels, boolean flagged) {

    for (int i = sortLevels.size() - 1; i >= 0; i--) {
      com.calrodor.analyzer.report.SortField sortField = sortLevels.get(i);
      // Only a level that has a child level can be drilled into.
      if (sortField.getLevel().getChildLevel() != null) {
        linkState.level = sortField.getLevel();
        linkState.flagged = flagged;
        linkState.index = i;
        linkState.linkType = LinkMode.KEEP_AND_SHOW;
        return true;
      }
    }
    return false;
  }

  public com.calrodor.analyzer.report.CellContext[] getRowAxisMembers() {
    return rowAxisMembers;
  }

  public com.calrodor.analyzer.report.CellContext[] getColumnAxisMembers() {
    return columnAxisMembers;
  }

  public String getTestOutputs()
  {
    return testOutputs.toString();
  }

  public String getTestDetails()
  {
    return testDetails.toString();
  }

  /**
   * Returns the cell or cells to which a series and category map.
   *
   * @param series  the series, beginning with zero
   * @param category  the category, beginning with zero
   *
   * @return cells
   */
  abstract CellItemInfo getDataPoint(int series, int category);
  
  abstract SeriesKey getCategoryKey(int category);

  /**
   * Returns the current chart options.
   *
   * @return the current chart options
   */
  com.calrodor.analyzer.service.ChartConfig getOptions() {
    return options;
  }

  /**
   * Returns the settings specifying which level in the current report, if any, is to be linked.
   *
   * @return the object describing how links are to be made
   */
  LinkSettings getLinkState() {
    return linkState;
  }

  /**
   * Returns the display units to be applied in the chart to a measure.
   *
   * @param measure  the measure
   *
   * @return the display units
   */
  ChartDisplayUnits getDisplayUnits(Measure measure) {

    // The chart-wide setting is applied, whichever measure is passed.
    return options.displayUnits;
  }

  /**
   * Returns the value of a cell- adjusted for percentage and units.
   *
   * @param cell  the cell to query
   * @param measure  the measure corresponding to the cell
   *
   * @return the adjusted cell or null if not found
   */
  @Override
  public Number getCellNumber(com.calrodor.analyzer.report.CellContext cell, com.calrodor.analyzer.report.CellContext measure) {
    Number num = super.getCellNumber(cell, measure);
    // convert to selected display unit
    ChartDisplayUnits units = getDisplayUnits(getMeasureOf(cell));
    // Values are scaled down by the chosen unit, e.g. 2,500,000 in millions becomes 2.5. The
    // result is then a Double. UNITS_0 leaves the number untouched. Any unit not listed here
    // throws.
    if (num != null && units != ChartDisplayUnits.UNITS_0) {
      switch (units) {
      case UNITS_2: // hundreds
        num = num.doubleValue() / 100;
        break;
      case UNITS_3: // thousands
        num = num.doubleValue() / 1000;
        break;
      case UNITS_4: // tens of thousands
        num = num.doubleValue() / 10000;
        break;
      case UNITS_5: // hundreds of thousands
        num = num.doubleValue() / 100000;
        break;
      case UNITS_6: // millions
        num = num.doubleValue() / 1000000;
        break;
      default:
        throw new IllegalStateException("Invalid display units: " + units);
      }
    }
    return num;
  }

  /**
   * Factory for renderer instances.
   */
  public static ChartRenderer createInstance(com.calrodor.analyzer.report.ReportData data, final AnalysisAreaManager areaManager, com.calrodor.analyzer.service.ChartConfig options) {
    ChartRenderer r = null;
    switch(options.chartType){
      case VERTICAL_BAR:
      case STACKED_VERTICAL_BAR:
      case PCT_STACKED_VERTICAL_BAR:
      case HORIZONTAL_BAR:
      case STACKED_HORIZONTAL_BAR:
      case PCT_STACKED_HORIZONTAL_BAR:
      case LINE:
      case STACKED_AREA:
      case MULTIPLE_PIE:
        r = new ChartBuilder(data, areaManager, options);
        break;
      case SCATTER:
        // Scatter charts replace the configured value limit with the scatter property, 10000 by
        // default, before the builder is constructed. Z values select the XYZ builder.
        options.maxValues = areaManager.getCVAppContext().getIntProperty("chart.options.maxScatterValues", 10000);
        if (data.getModel().hasSizeMeasure()) {
          r = new XYZChartBuilder(data, areaManager, options);
        } else {
          r = new XYLineChartReport(data, areaManager, options);
        }
        break;
      // Any chart type not listed is rejected.
      default:
        throw new IllegalStateException();
    }
    return r;
  }

  void styleAxis(ValueAxis axis) {
    axis.setLabelFont(labelFont);
    axis.setLabelPaint(options.labelColor);
    //For the look style
    axis.setAxisLineVisible(true);
    axis.setAxisLinePaint(new Color(204, 204, 204));
    axis.setTickMarksVisible(true);
    axis.setTickMarkStroke(new BasicStroke(2.0f));
    //For tick mark label fonts
    axis.setTickLabelFont(labelFont);
    axis.setTickLabelPaint(options.labelColor);
  }

  boolean isMultiSeries() {
    return multiSeries;
  }

  private Point getEntityCenter(ChartEntity entity) {
    Rectangle bounds = entity.getArea().getBounds();
    // The center is truncated to whole pixels.
    return new Point((int) (bounds.getX() + bounds.getWidth() / 2), (int) (bounds.getY() + bounds.getHeight() / 2));
  }

  public TreeSet<SelectionItem> findSelectedItems(Rectangle2D selectArea) {
    // The chart is rendered off-screen at the configured size so that entity areas line up with
    // the image the user selected on.
    JFreeChart chart = buildChart();
    ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
    chart.createBufferedImage(options.width, options.height, info);  
    // The comparator makes the set collapse items that compare equal, so an entity hit twice is
    // kept once.
    TreeSet<SelectionItem> selectedItems = new TreeSet<SelectionItem>(new SelectionUtils.SelectionItemComparator());
    Iterator it = info.getEntityCollection().iterator();
    // A selection area with zero width and height is a point click and uses a containment test. A
    // drag selects XY items whose center lies inside the area, and other entities whose area
    // intersects it.
    boolean pointClick = (selectArea.getWidth() == 0.0D) && (selectArea.getHeight() == 0.0D); 
    int attributeCount =  reportDefinition.getColumnAttributeList().size();
    if (attributeCount > 1) {
      throw new IllegalStateException("Selections not supported when report contains more than one column zone level");
    }
    // With exactly one column attribute, every item is keyed by its series alone and typed as a
    // legend item. With more than one, the method throws before examining any entity.
    boolean includeAttribute = (attributeCount == 1);
    while (it.hasNext()) {
      ChartEntity entity = (ChartEntity) it.next();
      boolean add = false;
      if (pointClick) {
        add = entity.getArea().contains(selectArea.getX(), selectArea.getY());//TODO: consider only Rectangle2D and not more complex shapes
      } else {
        if (entity instanceof XYItemEntity) {
          Point p = getEntityCenter(entity);
          add = selectArea.contains(p); 
        } else {
          add = entity.getArea().intersects(selectArea);//TODO: consider only Rectangle2D and not more complex shapes
        }
      } 
      if (add) {
        if (entity instanceof CategoryItemEntity) {
          CategoryItemEntity catEntity = (CategoryItemEntity) entity;
          // JFreeChart's row key holds the series and its column key holds the category.
          SeriesKey columnSeriesKey=(SeriesKey)catEntity.getRowKey();
          SeriesKey rowKey=(SeriesKey)catEntity.getColumnKey();
          SelectionItem item = null;
          if (includeAttribute) {
            item = SelectionUtils.buildSelectionItem(columnSeriesKey, null);
            item.setType(SelectionItemEnum.LEGEND_ITEM);
          } else {
            item = SelectionUtils.buildSelectionItem(columnSeriesKey, rowKey);
            item.setType(SelectionItemEnum.CATEGORY_ITEM);
          }
          addSelectionItem(selectedItems, item);
        } else if (entity instanceof LegendItemEntity) {
          LegendItemEntity catEntity = (LegendItemEntity) entity;
          SelectionItem item = SelectionUtils.buildSelectionItem((SeriesKey)catEntity.getSeriesKey(), null);
          item.setType(SelectionItemEnum.LEGEND_ITEM);
          addSelectionItem(selectedItems, item);
        } else if (entity instanceof XYItemEntity) {
          XYItemEntity catEntity = (XYItemEntity) entity;
          CellItemInfo item = getDataPoint(catEntity.getSeriesIndex(), catEntity.getItem());
          SelectionItem selectionItem = null;
          if (includeAttribute) {
            selectionItem = SelectionUtils.buildSelectionItem(item.members[0], null);
            selectionItem.setType(SelectionItemEnum.LEGEND_ITEM);
          } else {
            selectionItem = SelectionUtils.buildSelectionItem(item.members[0], item.members[1]);
            selectionItem.setType(SelectionItemEnum.XY_ITEM);
          }
          addSelectionItem(selectedItems, selectionItem);

        } else if (entity instanceof PieSectionEntity) {
          PieSectionEntity catEntity = (PieSectionEntity) entity;
          CellItemInfo item = getDataPoint(catEntity.getPieIndex(), catEntity.getSectionIndex());
          SelectionItem selectionItem = null;
          if (includeAttribute) {
            selectionItem = SelectionUtils.buildSelectionItem(item.members[0], null);
            selectionItem.setType(SelectionItemEnum.LEGEND_ITEM);
          } else {
            selectionItem = SelectionUtils.buildSelectionItem(item.members[0], item.members[1]);
            selectionItem.setType(SelectionItemEnum.PIE_SECTION);
          }
          addSelectionItem(selectedItems, selectionItem);
        }
        // The loop stops only once the set exceeds the limit, so the result can hold
        // maxSelectionCount + 1 items.
        if (selectedItems.size() > maxSelectionCount) {
          break;
        }
      }
    }
    return selectedItems;
  }
  
  private void addSelectionItem(TreeSet<SelectionItem> selectedItems, SelectionItem item) {
    // Items built without any member are dropped.
    if (item.getSelectionMember().size() > 0) {
      selectedItems.add(item);
    }
  }

  public String formatCell(Cell cell) {
    // A null cell shows the report's empty-cell text.
    return cell == null ? this.report.getModel().getEmptyCellDisplay(): cell.getFormattedValue();
  }

  public Measure getMeasure(Member seriesMeasure) {
    return report.getMeasure(seriesMeasure.getUniqueName());
  }

  public String getMemberId(SeriesKey series) {
    Member measure = series.getMeasure();
    // A series with no measure has no id.
    if (measure == null) {
      return null;
    } else {
      return report.getMeasure(measure.getUniqueName()).getId();
    }
  }

  public abstract int[] getIndexes(String measureId);

  void applyRange(ValueAxis axis, boolean right) {
    Double lower = null;
    Double upper = null;
    if (right) {
      lower = options.valueAxisLowerLimitSecondary;
      upper = options.valueAxisUpperLimitSecondary;
    } else {
      lower = options.valueAxisLowerLimit;
      upper = options.valueAxisUpperLimit;
    }
    // Both limits must be set. Auto-ranging is turned off and no change event is fired.
    if (lower == null || upper == null) {
      throw new IllegalStateException("Value axis limits not set");
    }
    Range valueAxisRange = new Range(lower, upper);
    axis.setRange(valueAxisRange, true, false);
  }

  SortOrderEnum getSortOrder(com.calrodor.analyzer.report.CellContext measure) {
    String measureId = measure.getMeasureMember().getUniqueName();
    return report.getMeasure(measureId).getSortOrderEnum();
  }

  /**
   * Returns true if any of the cells has a null value.
   *
   * @param cells  the cells to inspect
   *
   * @return true if empty cells found
   */
  boolean hasEmptyCells(CellItemInfo cells) {
    for (Cell cell : cells.cells) {
      // One null cell is enough to count the item as having empty cells.
      if (cell == null) {
        return true;
      }
    }
    return false;
  }
}
