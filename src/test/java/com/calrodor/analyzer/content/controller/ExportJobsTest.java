/*
 * Tests saving, downloading, chart images and background runs of the sample report. Each download
 * runs the report in one format and then calls downloadReport with the request id and export
 * options. The raw bytes are opened with iText's PdfReader or POI's XSSFWorkbook, or decoded as
 * CSV text. Several tests change shared state, either app context properties or the "cgg" content
 * generator registered with the plugin manager, and set it back in finally to the literal values
 * written there. Save and background runs are expected to stop: save writes nothing and background
 * gives a NullPointerException page.
 */
package com.calrodor.analyzer.content.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calrodor.analyzer.HostSupport;
import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.schema.report.Filter;
import com.calrodor.analyzer.util.FileUtil;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import host.CggContentGenerator;
import host.HostServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;

import org.apache.poi.xssf.usermodel.XSSFPicture;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.pentaho.platform.api.engine.IPluginManager;
import org.pentaho.platform.engine.core.audit.AuditHelper;
import org.pentaho.platform.engine.core.output.SimpleOutputHandler;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.plugin.services.pluginmgr.SimplePluginManager;

/** Save, download, chart image and background runs of the sample report (the packed AJAX routes run through their controller methods). */
public class ExportJobsTest {

  /**
   * Runs the report, then downloads it with a wait of up to 30, subtotals included and numbers
   * formatted, so the CSV holds 8,311.47 where the scheduled run writes 8311.47.
   */
  private static byte[] download(String xml, String format) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    HostSupport.ajax(out, "requestId", HostSupport.runReport(xml, format), "timeout", "30", "format", format, "reportName", "Sales",
        "includeSubtotals", "true", "formatNumbers", "true").downloadReport();
    return out.toByteArray();
  }

  private static String chartReport() throws Exception {
    // Switches the report type from PIVOT to CHART and adds a vertical bar chart option just
    // before the closing tag.
    return HostSupport.sampleReport().replace("\"PIVOT\"", "\"CHART\"").replace("</report>", "<chartOptions chartType=\"VERTICAL_BAR\"/></report>");
  }

  private static boolean hasImage(PdfReader pdf, int page) {
    // Expects the page, numbered from 1 as iText counts, to carry an XObject dictionary in its
    // resources.
    PdfDictionary images = pdf.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
    boolean hasImage = false;
    // |= keeps the loop going over every entry, so the result is true if any XObject has subtype
    // Image.
    for (Object key : images.getKeys()) hasImage |= PdfName.IMAGE.equals(images.getAsStream((PdfName) key).get(PdfName.SUBTYPE));
    return hasImage;
  }

  @Test
  public void saveIsStoppedByTheStackCheckAndWritesNothing() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // A save under public named "Saved Copy"; the test expects empty output and no such file under
    // SOLUTION.
    HostSupport.ajax(out, "reportXML", HostSupport.sampleReport(), "action", "saveAs", "path", "public", "name", "Saved Copy").saveReport();
    assertEquals(0, out.size());
    assertFalse(new File(HostSupport.SOLUTION, "public/Saved Copy.xanalyzer").exists());
  }

  @Test
  public void downloadsCsvPdfAndExcelWithTheSampleSumsAndTracksThem() throws Exception {
    // Clearing the audit entries leaves only this test's downloads for the anyMatch check at the
    // end.
    AuditHelper.ENTRIES.clear();
    Properties properties = AnalyzerLifecycleListener.getInstance().getCVAppContext().getProperties();
    // The CSV bytes are written in UTF-16 and decoded as UTF-16 below; UTF-8 is put back in
    // finally.
    properties.setProperty("default.csv.encoding", "UTF-16");
    try {
      String csv = new String(download(HostSupport.sampleReport(), "CSV"), "UTF-16");
      // West's total is 8,311.47 + 12,944.95 = 21,256.42 in sales and 30 + 38 = 68 in quantity;
      // the grand total is 22,345.42 + 17,559.84 = 39,905.26 and 69 + 67 = 136.
      assertTrue(csv, csv.contains("\"West\",\"8,311.47\",\"30\",\"12,944.95\",\"38\",\"21,256.42\",\"68\""));
      assertTrue(csv, csv.contains("\"Grand Total\",\"22,345.42\",\"69\",\"17,559.84\",\"67\",\"39,905.26\",\"136\""));
    } finally {
      properties.setProperty("default.csv.encoding", "UTF-8");
    }
    // page setup: A4 portrait
    PdfReader pdf = new PdfReader(download(HostSupport.sampleReport().replace("</report>",
        "<pageSetup pdfPageSize=\"A4\" pdfOrientation=\"PORTRAIT\"/></report>"), "PDF"));
    // A4 is about 595.28 by 841.89 points, which round to 595 and 842; width below height confirms
    // portrait.
    assertEquals(595, Math.round(pdf.getPageSizeWithRotation(1).getWidth()));
    assertEquals(842, Math.round(pdf.getPageSizeWithRotation(1).getHeight()));
    assertTrue(new PdfTextExtractor(pdf).getTextFromPage(2).contains("39,905.26"));
    // On the Report sheet the last row is the grand total; cell 0 holds its label and cell 5 the
    // total sales, after four cells of per-year sales and quantity.
    XSSFSheet sheet = new XSSFWorkbook(new ByteArrayInputStream(download(HostSupport.sampleReport(), "EXCEL"))).getSheet("Report");
    XSSFRow total = sheet.getRow(sheet.getLastRowNum());
    assertEquals("Grand Total", total.getCell(0).getStringCellValue());
    assertEquals(39905.26, total.getCell(5).getNumericCellValue(), 0.001);
    for (String format : new String[] { "CSV", "PDF", "EXCEL" }) {
      // Each of the three formats must have left an instance_end audit entry for the host's
      // session and user admin, whose message is the format name.
      assertTrue(AuditHelper.ENTRIES.toString(), AuditHelper.ENTRIES.stream().anyMatch(
          e -> e.startsWith("audit instance_end instance=" + HostServer.getSession().getId() + " user=admin") && e.endsWith(" message=" + format)));
    }
  }

  @Test
  public void excelDownloadOfATooBigTableIsOneWorkbookWithTheMessage() throws Exception {
    Properties properties = AnalyzerLifecycleListener.getInstance().getCVAppContext().getProperties();
    // A limit of 2 is below the sample table's row count, so the export carries the message
    // instead; 10000 is put back in finally.
    properties.setProperty("renderer.export.max.rows", "2");
    try {
      byte[] xlsx = download(HostSupport.sampleReport(), "EXCEL");
      File file = File.createTempFile("tooBig", ".xlsx");
      // Writing the bytes to a temp file lets XSSFWorkbook read them through a file as well as
      // through a stream, the two readings that the comment below contrasts.
      Files.write(file.toPath(), xlsx);
      // a reader of the stream sees the first workbook in it, a reader of the file the last one
      XSSFWorkbook fromStream = new XSSFWorkbook(new ByteArrayInputStream(xlsx));
      assertEquals(fromStream.getNumberOfSheets(), new XSSFWorkbook(file).getNumberOfSheets());
      // Row 5 of the Report sheet, first cell, starts with the message naming the limit of 2.
      assertTrue(fromStream.getSheet("Report").getRow(5).getCell(0).getStringCellValue().startsWith("The table has more than 2 rows"));
      file.delete();
    } finally {
      properties.setProperty("renderer.export.max.rows", "10000");
    }
  }

  @Test
  public void excelDownloadLeavesThePredicatesOfTwoFiltersOnOneLevelAsTheyWere() throws Exception {
    // The template takes the operator, the ordinal and the region member, giving two filters on
    // [Region].[Region]: EQUAL West with ordinal 0 and NOT_EQUAL East with ordinal 1.
    String filter = "<filter formula=\"[Region].[Region]\"><predicates><predicate operatorEnum=\"%s\" ordinal=\"%d\">"
        + "<member formula=\"[Region].[%s]\"/></predicate></predicates></filter>";
    String xml = HostSupport.sampleReport().replace("</report>", "<filters>" + String.format(filter, "EQUAL", 0, "West")
        + String.format(filter, "NOT_EQUAL", 1, "East") + "</filters></report>");
    String id = HostSupport.runReport(xml, "EXCEL");
    HostSupport.ajax(new ByteArrayOutputStream(), "requestId", id, "timeout", "30", "format", "EXCEL").downloadReport();
    // After the Excel download, the stored report model must still hold exactly one predicate in
    // each filter, so neither filter has taken in the other's predicate.
    ReportData data = AnalyzerLifecycleListener.getInstance().getReportRequestService().get(id, 30, true);
    for (Filter f : data.getModel().getReport().getFilters().getFilter()) assertEquals(1, f.getPredicates().getPredicate().size());
  }

  @Test
  public void waitingPageResubmitsTheDownloadOptionsUnderTheirNames() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // "null" is the text of the request id. The waiting page answers with a form, and the download
    // options must come back as hidden inputs under their own names and values.
    HostSupport.ajax(out, "requestId", "null", "format", "CSV", "formatNumbers", "true").downloadReport();
    String html = out.toString("UTF-8");
    assertTrue(html, html.contains("<input type='hidden' name='formatNumbers' value='true'>"));
  }

  @Test
  public void servesTheChartImageAndPutsTheChartInThePdf() throws Exception {
    Properties properties = AnalyzerLifecycleListener.getInstance().getCVAppContext().getProperties();
    // With this property set to true the rendered chart's image is kept as a file in the temp dir,
    // which the test reads back; false is put back in finally.
    properties.setProperty("chart.retain.jfreechart", "true");
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      HostSupport.ajax(out, "requestId", HostSupport.runReport(chartReport(), "HTML"), "timeout", "30").renderReport();
      // (?s) lets .* cross line breaks, so replaceAll reduces the whole page to the file name
      // taken from the img src.
      String name = out.toString("UTF-8").replaceAll("(?s).*<img src='chart/getChart\\?filename=([^']+)'.*", "$1");
      byte[] written = Files.readAllBytes(new File(FileUtil.getTempDir(), name).toPath());
      ByteArrayOutputStream image = new ByteArrayOutputStream();
      SimpleOutputHandler handler = new SimpleOutputHandler(image, false);
      // Served by file name, the chart must come back as image/png with exactly the bytes of the
      // written file.
      new ExportController(new SimpleParameterProvider(Collections.singletonMap("filename", name)),
          handler.getOutputContentItem("response", "content", "", "test", "text/html"), image).serveChart();
      assertEquals("image/png", handler.getMimeType());
      assertArrayEquals(written, image.toByteArray());
      try {
        new ExportController(new SimpleParameterProvider(Collections.singletonMap("filename", "../etc/passwd")), null, image).serveChart();
        fail();
      } catch (IllegalStateException e) {
        // The expected message starts with the temp dir joined with "/etc/passwd", so the name is
        // looked up under the temp dir without its leading "..", and the call ends in
        // IllegalStateException.
        assertTrue(e.getMessage(), e.getMessage().startsWith("File '" + new File(FileUtil.getTempDir(), "/etc/passwd").getAbsolutePath()));
      }
      // The chart image sits on page 2 of the PDF.
      assertTrue(hasImage(new PdfReader(download(chartReport(), "PDF")), 2));
    } finally {
      properties.setProperty("chart.retain.jfreechart", "false");
    }
  }

  @Test
  public void pdfAndExcelDownloadsOfAVizChartReportHoldTheChartImage() throws Exception {
    // the sample settings print ccc_heatgrid through the host's "cgg" content generator
    String xml = HostSupport.sampleReport().replace("\"PIVOT\"", "\"JSON\"")
        .replace("</report>", "<chartOptions chartType=\"CUSTOM\" customChartType=\"ccc_heatgrid\"/></report>");
    assertTrue(hasImage(new PdfReader(download(xml, "PDF")), 2));
    // The Excel export holds the viz chart on its own Chart sheet, as a picture that is the first
    // shape of the drawing.
    XSSFSheet chart = new XSSFWorkbook(new ByteArrayInputStream(download(xml, "EXCEL"))).getSheet("Chart");
    assertTrue(chart.getDrawingPatriarch().getShapes().get(0) instanceof XSSFPicture);
    // a chart generator that fails gives downloads without the chart
    SimplePluginManager plugins = (SimplePluginManager) PentahoSystem.get(IPluginManager.class, null);
    // Registering FailingChart under "cgg" makes every chart request fail; the usual generator is
    // registered again in finally.
    plugins.registerContentGenerator("cgg", FailingChart.class);
    try {
      // With the chart failing, the PDF still holds the table with the grand total on page 2, and
      // the workbook has no Chart sheet.
      assertTrue(new PdfTextExtractor(new PdfReader(download(xml, "PDF"))).getTextFromPage(2).contains("39,905.26"));
      assertNull(new XSSFWorkbook(new ByteArrayInputStream(download(xml, "EXCEL"))).getSheet("Chart"));
    } finally {
      plugins.registerContentGenerator("cgg", CggContentGenerator.class);
    }
  }

  /**
   * Public and static, so the plugin manager can be given it as a class and create it without an
   * outer instance; each createContent call throws.
   */
  public static class FailingChart extends CggContentGenerator {
    @Override
    public void createContent() {
      throw new IllegalStateException("no chart");
    }
  }

  @Test
  public void pdfPagesHoldTheRowsThatFitBelowTheRunningHeader() throws Exception {
    // Month rows and region columns on a landscape postcard page. The replacements must run in
    // this order: done the other way round, the new [Region].[Region] columns would be turned into
    // months as well.
    String xml = HostSupport.sampleReport().replace("[Region].[Region]", "[Time].[Month]").replace("[Time].[Year]", "[Region].[Region]")
        .replace("</report>", "<pageSetup pdfPageSize=\"POSTCARD\" pdfOrientation=\"LANDSCAPE\"/></report>");
    PdfTextExtractor pdf = new PdfTextExtractor(new PdfReader(download(xml, "PDF")));
    // 15 rows of 10 points fit under the title and the column header
    assertTrue(pdf.getTextFromPage(2), pdf.getTextFromPage(2).contains("4,050.00 9 - - 4,050.00 9\nPage 2 of"));
    assertTrue(pdf.getTextFromPage(3), pdf.getTextFromPage(3).contains("Sales Quantity Sales Quantity Sales Quantity\n900.00 2 - - 900.00 2"));
  }

  @Test
  public void backgroundRunIsStoppedByTheStackCheck() throws Exception {
    // A background CSV run of the saved report; the page must show a NullPointerException raised
    // in BackgroundController.execute.
    String html = HostSupport.serve("/background", "solution", "", "path", "public", "action", "Sales by Region.xanalyzer",
        "report-format-type", "CSV");
    assertTrue(html, html.contains("NullPointerException") && html.contains("BackgroundController.execute"));
  }
}
