/*
 * Lays out a grid of small charts in HTML, one per distinct category key, plus one shared legend.
 * The constructor runs configure, which picks a layout helper and walks every row and column
 * context pair to collect chart keys and give each series key a color. renderChart then sizes the
 * cells, renders the legend once, and fills a table row by row. Each grid cell gets its own
 * ChartRenderer built from a ChartConfig that holds that chart's key and the shared color map, so
 * a series keeps the same color in every chart.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.schema.report.BackgroundFillEnum;
import com.calrodor.analyzer.schema.report.ChartLegendPositionEnum;
import com.calrodor.analyzer.schema.report.ChartTypeEnum;
import com.calrodor.analyzer.schema.report.SelectionItem;
import com.calrodor.analyzer.service.ChartConfig;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.JaxbMarshaller;
import com.calrodor.analyzer.util.TextEscaper;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jfree.chart.JFreeChart;

/**
 * Generates a set of charts, one for each dimension member selected
 * 
 */
@SuppressWarnings("serial")
public class GridChart extends ChartRenderer implements Serializable {
    private static final long serialVersionUID = -1678032914252353853L;

    private final double baseWidth = 500;
    private final double baseHeight = 400;
    private final int SCROLLBAR_WIDTH = 20;
    /**
     * Upper bound on how many distinct category keys become charts; keys found after the set is
     * full are dropped.
     */
    final public static int  MAX_ITEMS = 50;
    boolean printable = false;
    private ChartConfig legendChart;
    
    ReportLayoutBase seriesBuilder;

    /**
     * Series key string to assigned color, shared by reference with every per-chart and legend
     * config.
     */
    private Map<String,Color> colorByKey = new HashMap<String, Color>();


    // the set of items (charts) to render
    private Set<SeriesKey> items = new TreeSet<SeriesKey>(); // is sorted

    // set of series keys to assign colors.
    private Set<String> seenKeys = new HashSet<String>(); 
    /**
     * Series keys in the order they were first given a color, which is the legend order.
     */
    private List<SeriesKey> legendItems = new ArrayList<SeriesKey>();

    /**
     * Keeps rising as colors are assigned and is taken modulo the palette size, so colors repeat
     * once the palette runs out.
     */
    private int colorIndex = 0; // active color


    public GridChart(ReportData report, AnalysisAreaManager areaManager, ChartConfig options) {
        super(report, areaManager, options);
        configure();
    }

    @Override
    void configure() {
        // Scatter charts get a size-aware helper when the report has a size measure. Every other
        // chart type uses the dimension layout.
        if (this.options.chartType == ChartTypeEnum.SCATTER) {
            if (reportDefinition.hasSizeMeasure()) {
                seriesBuilder = new SizeZoneInfo(report, this);
            } else {
                seriesBuilder = new ChartItemIndex(report, this);
            }
        } else {
            seriesBuilder = new DimensionLayout(report, this);
        }

        // With no column axis, each row context is registered alone with a null column context.
        for (int i = 0; i < rowAxisMembers.length; i++) {
            CellContext rowAxis = rowAxisMembers[i];
            // loop over columns
            if (columnAxisMembers != null) {
                int colLen = this.columnAxisMembers.length;            
                for (int j = 0; j < colLen; j++) {
                    registerSeries(rowAxis, columnAxisMembers[j]);
                }
            } else { // no columns
                registerSeries(rowAxis, null);
            }
        }
    }

    private void registerSeries(CellContext rowAxis, CellContext colAxis) {

        SeriesKey catKey = seriesBuilder.createCategoryKey(rowAxis, colAxis);
        // Because items is a sorted set, charts appear in SeriesKey order, not in the order they
        // were found.
        if (this.items.size() < MAX_ITEMS && !this.items.contains(catKey)) {
             this.items.add(catKey);          
        }

        SeriesKey serKey = seriesBuilder.createSeriesKey(rowAxis, colAxis);
        // A key that already has a color keeps it, so each series key gets one color and one
        // legend entry.
        if (!seenKeys.contains(serKey.getKey())) {
            Color clr = this.colorByKey.get(serKey.getKey());
            if (clr == null) {
                // Example: with an 8-color palette the ninth new series key wraps back to the
                // first color.
                clr = getChartColors()[(colorIndex++) % getChartColors().length];
                this.colorByKey.put(serKey.getKey(), clr);
                this.legendItems.add(serKey);
            }
        }
    }

    private String createLegend() throws IOException {
        String ret = null;

        
        // Built from the full chart width and height and the report's chart options, and kept in
        // legendChart so layout code can read its size later.
        this.legendChart = new ChartConfig(options.width, options.height, reportDefinition.getChartOptions());
        legendChart.seriesColors = colorByKey;

        // Scales the value limit by the chart count, e.g. a limit of 10 with 4 charts becomes 40.
        legendChart.maxValues = legendChart.maxValues*items.size(); // create enough for all charts.
        ChartRenderer legendRenderer = ChartRenderer.createInstance(report, areaManager, legendChart);
            
        legendRenderer.setTestMode(printable);
        StringWriter sw = new StringWriter();
        PrintWriter legendWriter = new PrintWriter(sw);
        // The legend renders once into a string and is pasted into whichever cell or row the
        // legend position selects.
        legendRenderer.renderChart(legendWriter);
        legendWriter.flush();
        ret = sw.toString();
        return ret;
    }

    /**
     * Always returns null. The charts are written straight into the writer.
     */
    @Override
    public File renderChart(PrintWriter writer, boolean imageExport) throws IOException {
        File ret = null;
        int size = items.size();

        // With no chart keys, only a no-data message is written and no legend is built.
        if (size == 0) {
            JaxbMarshaller.writeSuccessComment(writer, "reportNoDataMsg");
            return null;
        }
        String legendHtml = createLegend();
        
        // A side legend takes its width from the space left after the scrollbar allowance.
        int availWidth = options.width - SCROLLBAR_WIDTH;

        if (options.legendPosition == ChartLegendPositionEnum.LEFT || options.legendPosition == ChartLegendPositionEnum.RIGHT) {
            // reduce available space for chats
            availWidth = availWidth - legendChart.width;
        }

        // w is the number of charts per row. Example: 5 charts, 3 per row, 800px available gives
        // w=3, rowsRequired=ceil(5/3)=2 and chartWidth=floor(800/3)=266.
        double w = Math.min(size, options.maxChartsPerRow);
        double rowsRequired = Math.ceil(size / w);
        int chartWidth = (int)Math.floor(availWidth / w);
        
        // With several rows, height keeps the 500:400 base ratio, so the 266px width gives
        // (266/500)*400=212px. A single row, or one chart per row, uses the full configured
        // height.
        int chartHeight = rowsRequired != 1 && options.maxChartsPerRow != 1
                ? (int)((chartWidth / baseWidth) * baseHeight) : options.height;
        // The top or bottom legend only eats into chart height when everything fits in one row.
        // With more rows the div scrolls instead.
        if (rowsRequired == 1 && (options.legendPosition == ChartLegendPositionEnum.TOP ||  options.legendPosition == ChartLegendPositionEnum.BOTTOM)) {
            // reduce available space for chartHeight.
            chartHeight = chartHeight - legendChart.height;            
        }
        // A side legend wider than the available space leaves no width for charts, so an error
        // message is written instead.
        if (chartWidth <= 0) {
            JaxbMarshaller.writeSuccessComment(writer, "reportLegendTooLarge");       
            return null;
        }
                
        Color bkgd = this.options.backgroundColor;
        // A gradient background is lightened halfway toward white for each channel, e.g. red 100
        // becomes (255+100)/2=177.
        if (this.options.backgroundFill == BackgroundFillEnum.GRADIENT) {
            int red = (255 + options.backgroundColor.getRed())/2;
            int green = (255 + options.backgroundColor.getGreen())/2;
            int blue = (255 + options.backgroundColor.getBlue())/2;
            bkgd = new Color(red, green, blue);
        }
        
        writer.append("<div id='gridChartDiv' style='").append("height:").append(Integer.toString(this.options.height)).append("px;");
        writer.append("width:").append(Integer.toString(this.options.width)).append("px;");
        // Only a multi-row grid gets vertical scrolling. The 20px scrollbar allowance was already
        // taken off the chart width.
        if (rowsRequired > 1) {
            writer.append("overflow-x:hidden;overflow-y:auto;");
        }
        writer.append("background-color: ").append(ChartConfig.toHexString(bkgd)).append(";");
        writer.append("'>");

        writer.append("<table id='gridChartTable'>");
        // The single iterator is shared across all rows, so charts fill the cells left to right,
        // then top to bottom.
        Iterator<SeriesKey> it = this.items.iterator();
        for (int i = 0; i < rowsRequired; i++) {
            if (i == 0 && options.legendPosition == ChartLegendPositionEnum.TOP) {
                writeLegendRow(writer, legendHtml, w);
            }
            
            writer.append("<tr>");
            
            // Left and right legend cells go only in the first row and span every row.
            if (i == 0 && options.legendPosition == ChartLegendPositionEnum.LEFT) {
                writeLegendCell(writer, legendHtml, rowsRequired);
            }
            
            for (int j = 0; j < w; j++) {
                writer.append("<td class='gridChartItem' ");
                // Cells beyond the last chart in the final row are written empty so each row keeps
                // w cells.
                if (it.hasNext()) {
                    SeriesKey key = it.next();
                    writer.append(" pageMember='").append(TextEscaper.escapeHtmlAsText(key.getKey())).append("'>");
                    // Each chart gets a fresh config limited to its own key, and its colors come
                    // from the shared map.
                    ChartConfig config = new ChartConfig(chartWidth, chartHeight, reportDefinition.getChartOptions());
                    config.backgroundColor = bkgd;
                    config.seriesModel = key;
                    config.seriesColors = this.colorByKey;

                    ChartRenderer renderer = ChartRenderer.createInstance(report, areaManager, config);
                    renderer.setTestMode(printable);
                    renderer.renderChart(writer, imageExport);
                } else {
                    writer.append(">");
                }
                writer.append("</td>");
            }
            
            if (i == 0 && options.legendPosition == ChartLegendPositionEnum.RIGHT) {
                writeLegendCell(writer, legendHtml, rowsRequired);
            }
            // A 20px spacer column spanning every row, added once in the first row.
            if (i == 0) {
                writer.append("<td style='width: 20px' rowspan='").append(Integer.toString((int)rowsRequired)).append("'></td>");
            }
            writer.append("</tr>");
            if (i == (rowsRequired-1) && options.legendPosition == ChartLegendPositionEnum.BOTTOM) {                
                writeLegendRow(writer, legendHtml, w);
            }
        }
        writer.append("</table>");
        writer.append("</div>");
        writer.flush();
        return ret;
    }

    private void writeLegendRow(PrintWriter writer, String legendHtml, double w) {
        writer.append("<tr>")
            .append("<td style='vertical-align: middle;' colspan='").append(Integer.toString((int)w)).append("'>");
        writer.append(legendHtml);
        writer.append("</td>")
            .append("</tr>");
    }
    private void writeLegendCell(PrintWriter writer, String legendHtml, double rows) {
 
        // Centers the legend against the full chart height, e.g. height 400 and legend height 300
        // give 50px. A legend taller than the chart gets no padding.
        int padding = (this.options.height - this.legendChart.height)/2;
        if (padding < 0) {
            padding = 0;
        }
        writer.append("<td style='vertical-align: top; padding-top:" + padding + "px' rowspan='").append(Integer.toString((int)rows)).append("'>");
        writer.append(legendHtml);
        writer.append("</td>");
    }
    
    @Override
    public void setTestMode(boolean printable) {
        this.printable = printable;
    }

    public ChartConfig getLegendChart() {
    	return this.legendChart;
    }
    
    /**
     * Rebuilds the renderer for one grid chart at the given size and asks it which items fall
     * inside plotArea. The chart is found by comparing seriesKey with each item key string.
     */
    public TreeSet<SelectionItem> getSelectionItems(int width, int height, String seriesKey, Rectangle2D plotArea) {

        SeriesKey key = null;
        for (SeriesKey k : this.items) {
            if (k.getKey().equals(seriesKey)) {
                key = k;
                break;
            }
        }      

        ChartConfig config = new ChartConfig(width, height, reportDefinition.getChartOptions());
        config.seriesModel = key;
        config.seriesColors = this.colorByKey;

        ChartRenderer renderer = ChartRenderer.createInstance(report, areaManager, config);
        renderer.setTestMode(printable);

        return renderer.findSelectedItems(plotArea);
    }

    public static boolean supportsChartType(ReportModel report, ChartTypeEnum chartType) {

        // The grid needs at least one formula in the "multi" zone. Beyond that, only the listed
        // bar, line, scatter and stacked-area types are accepted.
        if (ReportLayoutBase.getZoneFormulas(report, "multi", true).size() == 0) {
            return false;
        }

        switch (chartType) {
        case VERTICAL_BAR:
        case STACKED_VERTICAL_BAR:
        case PCT_STACKED_VERTICAL_BAR:
        case HORIZONTAL_BAR:
        case STACKED_HORIZONTAL_BAR:
        case PCT_STACKED_HORIZONTAL_BAR:
        case LINE:
        case SCATTER:
        case STACKED_AREA: {
            return true;
        }
        default:
            return false;
        }
    }
    
    /**
     * The grid builds no JFreeChart of its own. Each cell's renderer does that.
     */
    @Override
    JFreeChart createChart() { return null; }
    
    /**
     * Data point, category and index lookups belong to the per-chart renderers, so calling them on
     * the grid throws.
     */
    @Override
    CellItemInfo getDataPoint(int row, int col) {
        throw new IllegalStateException();
    }
    
    @Override
    SeriesKey getCategoryKey(int index) { throw new IllegalStateException();}


    @Override
    public int[] getIndexes(String seriesKey) {
        throw new IllegalStateException();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SeriesKey> getLegendItems() {
        return this.legendItems;
    }

    /**
     * Returns the live sorted set of chart keys.
     */
    public Set<SeriesKey> getItems() {
        return this.items;
    }
    
}
