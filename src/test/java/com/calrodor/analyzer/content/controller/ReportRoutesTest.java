/*
 * Builds report XML by wrapping a body of measures, attributes and filters in a reportRecord on
 * the SampleData Sales cube, submits it with HostSupport.runReport, and checks the HTML, JSON or
 * chart output it renders for fixed figures from the sample rows. render passes the id that
 * runReport gives to HostSupport.ajax and decodes the bytes that renderReport writes. chart adds
 * chartOptions to the body and runs inside withImageCharts, which changes a property on the
 * application context that every later call shares. The expected numbers, city names and colours
 * hold only for the sample rows the host loads, so changing that data means changing these
 * assertions.
 */
package com.calrodor.analyzer.content.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrodor.analyzer.HostSupport;
import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.util.FileUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Running and rendering reports through the AJAX routes (packed routes run through their controller methods). */
public class ReportRoutesTest {
  /**
   * A pivot body. Sales is sorted descending and colour-scaled, and Quantity follows. The
   * expression measure avg divides the two measures through their ids and also works out subtotals
   * from that formula. Years run across the columns, and Region (with a subtotal) then City run
   * down the rows. Only the Bikes product line is kept.
   */
  static final String BIKES_BY_CITY = "<measures>"
      + "<measure formula='[Measures].[Sales]' id='[MEASURE:s]' sortOrderEnum='DESC'><numberFormat formatShortcut='COLOR_SCALE_G_Y_R'/></measure>"
      + "<measure formula='[Measures].[Quantity]' id='[MEASURE:q]'/><measure measureTypeEnum='EXPRESSION' id='[MEASURE:avg]' "
      + "calculateSubtotalsUsingFormula='true'><expression>[MEASURE:s] / [MEASURE:q]</expression>"
      + "<numberFormat formatCategory='General Number' formatScale='2'/></measure></measures>"
      + "<columnAttributes><attribute formula='[Time].[Year]'/></columnAttributes><rowAttributes>"
      + "<attribute formula='[Region].[Region]' showSubtotal='true'/><attribute formula='[Region].[City]'/></rowAttributes>"
      + "<filters><filter formula='[Product].[Line]'><predicates><predicate operatorEnum='EQUAL' ordinal='0'>"
      + "<member formula='[Product].[Bikes]'/></predicate></predicates></filter></filters>";
  /**
   * With column attributes and no row attributes, this gives a report with a single axis.
   */
  static final String BY_YEAR = "<measures><measure formula='[Measures].[Sales]'/><measure formula='[Measures].[Quantity]'/></measures>"
      + "<columnAttributes><attribute formula='[Time].[Year]'/></columnAttributes>";
  /**
   * BY_YEAR plus Region down the rows, which makes a two-axis report.
   */
  static final String SAMPLE_BODY = BY_YEAR + "<rowAttributes><attribute formula='[Region].[Region]'/></rowAttributes>";

  /**
   * The body is put into the report element as it is, so it must be a well-formed fragment in the
   * same namespace. Grand totals and subtotals are always turned on.
   */
  static String report(String type, String body) {
    return "<reportRecord xmlns='http://www.calrodor.com'><report catalog='SampleData' cube='Sales' reportTypeEnum='" + type
        + "' showRowGrandTotal='true' showColumnGrandTotal='true' showSubTotals='true'>" + body + "</report></reportRecord>";
  }

  static String render(String xml) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The id from runReport is passed as the requestId parameter, with a timeout of 30.
    HostSupport.ajax(out, "requestId", HostSupport.runReport(xml, "HTML"), "timeout", "30").renderReport();
    return out.toString("UTF-8");
  }

  /** Runs the call with the server set to retain the image charts, under which a chart report keeps its chart type. */
  static String withImageCharts(Callable<String> call) throws Exception {
    // This Properties object belongs to the shared application context, so the setting stays in
    // force for every call until it is set again.
    Properties properties = AnalyzerLifecycleListener.getInstance().getCVAppContext().getProperties();
    properties.setProperty("chart.retain.jfreechart", "true");
    try {
      return call.call();
    } finally {
      // This sets the property back to false, not to whatever it was before the call, so a caller
      // that had set it to true finds it false afterwards.
      properties.setProperty("chart.retain.jfreechart", "false");
    }
  }

  static String chart(String type, String body) throws Exception {
    // The chartOptions element goes after the body, so it comes last inside the report element.
    return withImageCharts(() -> render(report("CHART", body + "<chartOptions chartType='" + type + "'/>")));
  }

  @Test
  public void writeReportIdSubmitsTheReportAndReturnsItsId() throws Exception {
    // The test looks the id up in the request service; that it finds the report there shows the id
    // names the submitted run.
    String id = HostSupport.runReport(HostSupport.sampleReport(), "HTML");
    ReportData data = AnalyzerLifecycleListener.getInstance().getReportRequestService().get(id, 30, true);
    assertEquals("Sales by Region", data.getModel().getReport().getTitle());
    // 2023, 2024 and the grand total by Sales and Quantity; East, West and the grand total
    assertEquals(6, data.getColumnContexts().length);
    assertEquals(3, data.getRowContexts().length);
  }

  @Test
  public void rendersThePivotTableWithSubtotalsSortFilterFormattingAndFormula() throws Exception {
    String html = render(report("PIVOT", BIKES_BY_CITY));
    // With Sales sorted descending, New York comes before Boston inside East, and the East
    // subtotal row follows its cities.
    assertTrue(html, html.indexOf(">New York<") < html.indexOf(">Boston<") && html.indexOf(">Boston<") < html.indexOf(">East Total<"));
    assertTrue(html, html.contains("style='background-color: #7dff7d;'><div align='right'>9,630.00<")); // the largest sale is green
    // These include a subtotal, a quantity and an avg value, which is worked out from the formula
    // and not summed.
    assertTrue(html, html.contains(">17,510.00<") && html.contains(">37,560.00<") && html.contains(">71<") && html.contains(">529.01<"));
    // With only the Year column attribute, the pivot has no row headers, and the cells still carry
    // the yearly sums.
    String oneAxis = render(report("PIVOT", BY_YEAR));
    assertTrue(oneAxis, oneAxis.contains(">22,345.42<") && oneAxis.contains(">67<") && oneAxis.contains(">39,905.26<"));
  }

  @Test
  public void rendersTheJsonTable() throws Exception {
    String json = render(report("JSON", BIKES_BY_CITY));
    JSONObject table = new JSONObject(json.substring(json.indexOf("*/") + 2));
    // Columns 0 and 1 are Region and City, so index 2 is the first measure column, Sales for 2023.
    assertEquals("2023~Sales", table.getJSONArray("cols").getJSONObject(2).getString("label"));
    JSONArray newYork = table.getJSONArray("rows").getJSONObject(0).getJSONArray("c");
    // Cells are Region, City, then Sales, Quantity and avg for each year. The avg cells match the
    // formula: 9,630.00 / 18 = 535.00 and 1,520.00 / 3 = 506.67.
    assertEquals("East|New York|9,630.00|18|535.00|1,520.00|3|506.67", join(newYork));
    json = render(report("JSON", BY_YEAR));
    // With no row attribute, the first row holds only measure cells, Sales and Quantity for each
    // year.
    assertEquals("22,345.42|69|17,559.84|67", join(new JSONObject(json.substring(json.indexOf("*/") + 2))
        .getJSONArray("rows").getJSONObject(0).getJSONArray("c")));
  }

  /**
   * Joins the formatted value "f" of each cell with "|". An empty array gives "", and a cell
   * without "f" makes getString throw.
   */
  private static String join(JSONArray cells) {
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < cells.length(); i++) s.append(i > 0 ? "|" : "").append(cells.getJSONObject(i).getString("f"));
    return s.toString();
  }

  @Test
  public void rendersChartImagesWithTheirImageMaps() throws Exception {
    String bars = chart("VERTICAL_BAR", SAMPLE_BODY);
    // The tooltip in the image map is HTML-escaped, so the check looks for the escaped tags around
    // the series label, the category and the value.
    assertTrue(bars, bars.contains("&lt;b&gt;2023~Sales&lt;/b&gt;&lt;br&gt;&lt;i&gt;East&lt;/i&gt;&lt;br&gt;Sales: 14,033.95"));
    // The greedy leading .* makes the regex take the last filename= in the HTML, up to the closing
    // quote. If there is no match, replaceAll returns the whole page, and reading that as a file
    // name fails.
    BufferedImage image = ImageIO.read(new File(FileUtil.getTempDir(), bars.replaceAll("(?s).*filename=([^']+)'.*", "$1")));
    assertEquals(800, image.getWidth());
    // The line chart uses BY_YEAR with no rows, so its tooltip has a series and a value but no
    // category line.
    assertTrue(chart("LINE", BY_YEAR).contains("&lt;b&gt;2024~Quantity&lt;/b&gt;&lt;br&gt;Quantity: 67"));
    String cities = "<rowAttributes><attribute formula='[Region].[City]'/></rowAttributes>";
    // Inserting the cities as rows before the column attributes gives a scatter chart of Sales
    // against Quantity, with one point for each year and city.
    String scatter = chart("SCATTER", BY_YEAR.replace("<columnAttributes>", cities + "<columnAttributes>"));
    assertTrue(scatter, scatter.contains("&lt;b&gt;2023 and Seattle&lt;/b&gt;&lt;br&gt;Sales: 6,498.48&lt;br&gt;Quantity: 20"));
    // A third measure (Quantity again) becomes the bubble size, which shows in the tooltip as
    // "Quantity (Size)". Here the cities are added just after the measures.
    String bubbles = chart("SCATTER", BY_YEAR.replace("</measures>", "<measure formula='[Measures].[Quantity]'/></measures>" + cities));
    assertTrue(bubbles, bubbles.contains("Sales: 6,498.48&lt;br&gt;Quantity: 20&lt;br&gt;Quantity (Size): 20"));
  }

  @Test
  public void selectingAChartRegionSelectsTheSeriesUnderIt() throws Exception {
    String xml = report("CHART", SAMPLE_BODY + "<chartOptions chartType='VERTICAL_BAR'/>");
    // The rubber band at x 100, y 300 has zero width and height, so selectChart handles it as a
    // single click at that point.
    String html = withImageCharts(() -> HostSupport.serve("/ajax/selectChart", "reportXML", xml, "rbX", "100", "rbY", "300",
        "rbWidth", "0", "rbHeight", "0"));
    // the click falls on East's 2023 Sales bar; with one column attribute the selection is its series (2023)
    assertTrue(html, html.replaceAll("\\s+", " ").contains(
        "<selectionItem type=\"LegendItem\" op=\"SELECT\"> <selectionMember formula=\"[Time].[Year]\" member=\"[Time].[2023]\"/>"));
    // Besides the selection, the answer shows the chart again as an image served by
    // chart/getChart.
    assertTrue(html, html.contains("<img src='chart/getChart?filename="));
  }
}
