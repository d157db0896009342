/*
 * Builds an XLSX export of a pivot report with Apache POI and writes it to a caller's stream.
 * render creates the Report sheet, applies page setup and builds the shared fonts and styles. It
 * then writes the pivot grid through writePivotTable, or a single message cell when the report is
 * empty or too large. Chart and JSON report types can also get an image embedded on a Chart sheet,
 * and full exports end with a Report_Information sheet of filters, report details, fields and
 * measures. All writers share the workbook, the current row and cell, the rowIndex cursor and
 * several style caches, so createStyles must run before any styled cell is written.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.SortField;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.schema.report.OrientationEnum;
import com.calrodor.analyzer.schema.report.PageSetup;
import com.calrodor.analyzer.schema.report.ReportTypeEnum;
import com.calrodor.analyzer.schema.report.ScalingEnum;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.service.impl.NumberFormatType;
import com.calrodor.analyzer.service.ChartConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import mondrian.olap.Member;
import mondrian.olap.Property;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.PrintSetup;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Renders one workbook per instance, taking the report, its definition, axes, counts, labels and
 * localized strings from PivotTableRenderer. The sheet names are fixed, so a second render call
 * would ask POI for another sheet named Report, which POI refuses.
 */
public class ExcelRenderer extends PivotTableRenderer implements Serializable {
  private static final long serialVersionUID = -729265862206730724L;
  /**
   * Built in the constructor. Every sheet, font, style and picture is created through it, and
   * render or the message writers write it out.
   */
  private XSSFWorkbook wb;
  /**
   * Pixel size handed to ChartConfig on both the chart renderer path and the chart exporter path.
   */
  private static final int CHART_WIDTH = 900;
  private static final int CHART_HEIGHT = 550;
  /**
   * Sheets are created in render; chartSheet stays null unless a chart image file was produced.
   */
  private Sheet reportSheet;
  private Sheet infoSheet;
  private Sheet chartSheet;
  /**
   * Shared cursors: writeCell reassigns currentCell and the pivot loops reassign currentRow, so
   * after any write call they reflect that call rather than the caller's earlier position.
   */
  private Row currentRow;
  private Cell currentCell;
  /**
   * Temporary image produced by the chart path; it is deleted once its bytes are embedded.
   */
  private File chartFile;
  /**
   * Fonts and the fixed styles below are assigned in createStyles and are null until it runs.
   */
  private Font normalFont;
  private Font smallFont;
  private Font smallBoldFont;
  private Font subtitleFont;
  private Font titleFont;
  private Font boldFont;
  private XSSFCellStyle headerCellStyle;
  private XSSFCellStyle labelCellStyle;
  private XSSFCellStyle groupCellStyle;
  private XSSFCellStyle valueCellStyle;
  private XSSFCellStyle highlightCellStyle;
  private XSSFCellStyle blankCellStyle;
  private XSSFCellStyle totalCellStyle;
  private XSSFCellStyle totalRightCellStyle;
  private XSSFCellStyle subtotalCellStyle;
  private XSSFCellStyle blankRightCellStyle;
  private XSSFCellStyle boldValueCellStyle;
  private XSSFCellStyle boldLabelCellStyle;
  private XSSFCellStyle noDataCellStyle;
  private XSSFCellStyle labelBoldStyle;
  private XSSFCellStyle valueSmallStyle;
  private XSSFCellStyle smallCellStyle;
  private XSSFCellStyle sectionStyle;
  private XSSFCellStyle titleCellStyle;
  private XSSFCellStyle smallBoldLabelStyle;
  private XSSFCellStyle boldNoBorderStyle;
  /**
   * Next free row on the report sheet. writeSummary resets it to 2 and every pivot section
   * advances it, so rows 0 and 1 stay empty.
   */
  private int rowIndex = 2;
  private DataFormat dataFormat;
  /**
   * Per-measure caches keyed by measure unique name, with styleCache also appending the measure's
   * style property. Each distinct style is created once instead of once per cell, which matters
   * because the workbook's style table is limited.
   */
  private Map<String, XSSFCellStyle> styleCache;
  private Map<String, XSSFCellStyle> totalStyleCache;
  private Map<String, XSSFCellStyle> measureStyleCache;
  private Map<String, XSSFCellStyle> memberStyleCache;
  /**
   * Keyed by base style index and data format index, for the cloned edge and total styles made by
   * formattedStyle.
   */
  private Map<String, XSSFCellStyle> formatStyleCache;
  /**
   * RGB colors assigned in createStyles and used for fills and borders.
   */
  private XSSFColor lightGrey;
  private XSSFColor midGrey;
  private XSSFColor darkGrey;
  private XSSFColor peach;
  private XSSFColor paleBlue;
  private XSSFColor borderGrey;
  private XSSFColor paleYellow;
  private XSSFColor paleGreen;
  private XSSFColor paleCyan;
  private CreationHelper creationHelper;

  /**
   * Prepares only the workbook, its helpers and empty caches; no sheet exists until render runs.
   */
  public ExcelRenderer(ReportData report, AnalysisAreaManager areaManager) {
    super(report, areaManager);
    wb = new XSSFWorkbook();
    creationHelper = wb.getCreationHelper();
    dataFormat = wb.createDataFormat();
    styleCache = new HashMap<String, XSSFCellStyle>();
    totalStyleCache = new HashMap<String, XSSFCellStyle>();
    measureStyleCache = new HashMap<String, XSSFCellStyle>();
    memberStyleCache = new HashMap<String, XSSFCellStyle>();
    formatStyleCache = new HashMap<String, XSSFCellStyle>();
  }

  /**
   * Each path that finishes writes the workbook to out exactly once, and out is not closed here.
   * Empty reports get only the no-data sheet, and oversize reports get only the too-big message,
   * with no chart or information sheet.
   */
  public void render(OutputStream out) throws IOException {
    reportSheet = wb.createSheet("Report");
    applyPageSetup(reportSheet);
    reportSheet.setDisplayGridlines(false);
    // Runs after the Report sheet exists but before any writer, because every writer reads the
    // style fields.
    createStyles();
    if (!report.isEmpty()) {
      int totalColumns = getTotalColumnCount();
      int totalRows = getTotalRowCount();
      // Both counts are compared strictly against maxExportRows. With a limit of 1000, 999 columns
      // and 999 rows pass, while 1000 of either sends the too-big message.
      if ((totalColumns < this.maxExportRows) && (totalRows < this.maxExportRows)) {
        writePivotTable();
      } else {
        // Returns as soon as the message workbook has been written, skipping the chart and the
        // information sheet.
        writeTableTooBig(out, reportDefinition);
        return;
      }
      // write the chart
      if (reportDefinition.getReportTypeEnum() == ReportTypeEnum.CHART) {
        try {
          // CHART reports render through ChartRenderer. The PrintWriter over a StringWriter
          // receives text output that is then discarded. Any failure is logged and rethrown
          // unchecked before wb.write, so nothing is written to out.
          ChartConfig chartConfig =
              new ChartConfig(CHART_WIDTH, CHART_HEIGHT, reportDefinition.getChartOptions());
          ChartRenderer renderer = ChartRenderer.createInstance(report, areaManager, chartConfig);
          chartFile = renderer.writeChartImage(new PrintWriter(new StringWriter()), false);
        } catch (Exception ex) {
          log.error(ex.toString(), ex);
          throw new RuntimeException(ex);
        }
      } else if (reportDefinition.getReportTypeEnum() == ReportTypeEnum.JSON) {
        // JSON reports export their PNG through ChartExporter instead; other report types leave
        // chartFile null and get no chart sheet.
        ChartConfig chartConfig =
            new ChartConfig(CHART_WIDTH, CHART_HEIGHT, reportDefinition.getChartOptions());
        ChartExporter exporter = new ChartExporter(report, areaManager, chartConfig);
        chartFile = exporter.exportPng();
      }
      if (chartFile != null) {
        // The Chart sheet comes after Report and before Report_Information in the tab order.
        chartSheet = wb.createSheet("Chart");
        applyPageSetup(chartSheet);
        // write title
        chartSheet.addMergedRegion(new CellRangeAddress(1, 1, 3, 16));
        // The title goes into column 3, the top-left cell of the merged D2:Q2 region, because a
        // merged region shows only that cell's value.
        currentCell = getOrCreateRow(chartSheet, 1).createCell(3);
        currentCell.setCellType(Cell.CELL_TYPE_STRING);
        currentCell.setCellStyle(titleCellStyle);
        RichTextString str = creationHelper.createRichTextString(reportDefinition.getTitle());
        currentCell.setCellValue(str);
        // write the chart
        ByteArrayOutputStream bos = null;
        OutputStream stream = null;
        try {
          bos = new ByteArrayOutputStream();
          // Reads the file as an image and re-encodes it as PNG into memory, since addPicture
          // takes bytes rather than a file.
          ImageIO.write(ImageIO.read(chartFile), "png", bos);
          ClientAnchor anchor = creationHelper.createClientAnchor();
          // Anchored at column 3, row 4, so the picture sits below the title. MOVE_DONT_RESIZE
          // keeps its size when rows or columns change.
          anchor.setAnchorType(ClientAnchor.MOVE_DONT_RESIZE);
          anchor.setCol1(3);
          anchor.setRow1(4);
          Picture pict =
              chartSheet.createDrawingPatriarch().createPicture(anchor,
                  wb.addPicture(bos.toByteArray(), Workbook.PICTURE_TYPE_PNG));
          // resize() sets the anchor's far corner from the image's own pixel size.
          pict.resize();
          chartSheet.setDisplayGridlines(false);
          // Cleanup
          if (!chartFile.delete()) {
            log.warn("Unable to delete temp chart file: " + chartFile.getAbsolutePath());
          }
        } finally {
          if (bos != null) {
            bos.close();
          }
        }
      }
      // Added last, so it follows Report and Chart.
      infoSheet = wb.createSheet("Report_Information");
      applyPageSetup(infoSheet);
      writeInfoSheet();
      // Written only once all sheets exist; logDebugInfo runs after the bytes are out.
      wb.write(out);
      logDebugInfo();
    } else {
      writeNoDataSheet(out);
    }
  }

  /**
   * Lays out three sections down columns 0 and 1: filter summary, report details, and fields and
   * measures. Its local row counter is separate from rowIndex, which belongs to the report sheet.
   */
  private void writeInfoSheet() {
    int row = 0;
    infoSheet.setDisplayGridlines(false);
    currentRow = getOrCreateRow(infoSheet, row);
    // write the header
    writeCell(currentRow, 0, localizationService.getString("RendererFilterSummary"), sectionStyle);
    // The filters label and the first summary share row 1; each later summary takes the next row
    // in column 1.
    row++;
    List<String> filterSummaries = getFilterSummaries();
    currentRow = getOrCreateRow(infoSheet, row);
    currentCell = currentRow.createCell(0);
    writeCell(currentRow, 0, localizationService.getString("RendererFiltersUsed"), labelBoldStyle);
    for (String summary : filterSummaries) {
      currentCell = currentRow.createCell(1);
      currentCell.setCellType(Cell.CELL_TYPE_STRING);
      currentCell.setCellStyle(smallCellStyle);

      RichTextString str = creationHelper.createRichTextString(summary);
      currentCell.setCellValue(str);

      // Advancing inside the loop leaves row one past the last summary, so the next increment
      // leaves one blank row. Example: two summaries fill rows 1 and 2, row 3 stays blank and the
      // next header lands on row 4.
      row++;
      currentRow = getOrCreateRow(infoSheet, row);
    }
    // write the header
    row++;
    currentRow = getOrCreateRow(infoSheet, row);
    writeCell(currentRow, 0, localizationService.getString("RendererAboutReport"), sectionStyle);
    row++;
    // write the about report section
    for (NameValuePair t : getReportInfo()) {
      // Each report-info pair takes one row; a null value leaves column 1 empty.
      currentRow = getOrCreateRow(infoSheet, row);
      writeCell(currentRow, 0, t.name, labelBoldStyle);
      if (t.value != null) {
        currentRow = getOrCreateRow(infoSheet, row);
        writeCell(currentRow, 1, t.value, valueSmallStyle);
      }
      row++;
    }
    // write the header
    row++;
    currentRow = getOrCreateRow(infoSheet, row);
    writeCell(currentRow, 0, localizationService.getString("RendererFieldsUsed"), sectionStyle);
    row++;
    // write the column fields
    for (Attribute attribute : reportDefinition.getColumnAttributeList()) {
      // Each field reserves four rows (label, original name, description, blank) whether or not
      // writeFieldInfo found help, so a field without help leaves four empty rows.
      writeFieldInfo(reportDefinition, attribute, row);
      row = row + 4;
    }
    // write the row fields
    for (Attribute attribute : reportDefinition.getRowAttributeList()) {
      writeFieldInfo(reportDefinition, attribute, row);
      row = row + 4;
    }
    // write the measures information
    String originalName = null;
    // Measures advance by the count writeMemberInfo returns, since only VALUE measures carry an
    // original name: 3 rows without one, 4 with it.
    for (Measure measure : reportDefinition.getVisibleMeasures()) {
      originalName =
          (measure.getMeasureTypeEnum() != MeasureTypeEnum.VALUE) ? null : getMeasureDisplayLabel(measure);
      row = row
          + writeMemberInfo(getMeasureLabel(measure), originalName, getMeasureDescription(measure), row);
    }
    // Autosizing runs after every row is written because it measures the content present at call
    // time.
    infoSheet.autoSizeColumn(0);
    infoSheet.autoSizeColumn(1);
  }

  /**
   * Looks up help for the attribute formula through areaManager and writes a label, original-label
   * and description block at the given row. Nothing is written if no help comes back, and the
   * caller fixes the row stride.
   */
  private void writeFieldInfo(ReportModel reportModel, Attribute attribute, int row) {
    AttributeHelp help = areaManager.getAttributeHelp(report.getConnection(), reportModel.getCube(), attribute.getFormula());
    if (help != null) {
      writeMemberInfo(
          getFieldLabel(attribute.getFormula(), false),
          getFieldLabel(attribute.getFormula(), true),
          help.getPresentationFieldHelp().getDisplayDescription(), row);
    }
  }

  // return the size of the rows written
  private int writeMemberInfo(String label, String originalName, String description, int row) {
    // The count starts at the label row plus one trailing blank row, then adds one for the
    // original-name row and one for the description row. Example: starting at row 10 with an
    // original name, the label goes to 10, the original name to 11 and the description to 12, and
    // 4 is returned so the next block starts at 14.
    int rowSize = 2;
    currentRow = getOrCreateRow(infoSheet, row);
    writeCell(currentRow, 0, label, smallBoldLabelStyle);
    // write the original name only if there is one
    if (originalName != null) {
      currentRow = getOrCreateRow(infoSheet, ++row);
      writeCell(currentRow, 0, localizationService.getString("dlgEditColumnOrigName") + ":",
          labelBoldStyle);
      writeCell(currentRow, 1, originalName, valueSmallStyle);
      rowSize++;
    }
    currentRow = getOrCreateRow(infoSheet, ++row);
    rowSize++;
    writeCell(currentRow, 0, localizationService.getString("RendererDescription"), labelBoldStyle);
    // A null description prints a fixed English text, not a localized one.
    writeCell(currentRow, 1, (description == null) ? "No description" : description, valueSmallStyle);
    return rowSize;
  }

  /**
   * Writes the warning into the existing Report sheet and sends the workbook; no information sheet
   * is added.
   */
  private void writeNoDataSheet(OutputStream out) throws IOException {
    Row row = getOrCreateRow(reportSheet, 5);
    reportSheet.setDisplayGridlines(false);
    writeCell(row, 0, localizationService.getString("RendererNoDataWarning"), noDataCellStyle);
    // Merging rows 5 to 15 and columns 0 to 15 gives the centered title-font message a large area;
    // only the top-left cell holds text.
    reportSheet.addMergedRegion(new CellRangeAddress(5, 15, 0, 15));
    wb.write(out);
  }

  /**
   * Writes the report-sheet header block from row 2: report details, export date, then filters. It
   * leaves rowIndex just past a spacer row for writePivotTable.
   */
  private void writeSummary() {
    rowIndex = 2;
    for (NameValuePair t : getReportInfo()) {
      currentRow = getOrCreateRow(reportSheet, rowIndex);
      writeCell(currentRow, 0, t.name, labelBoldStyle);
      if (t.value != null) {
        writeCell(currentRow, 1, t.value, valueSmallStyle);
      }
      rowIndex++;
    }
    // write the date row
    currentRow = getOrCreateRow(reportSheet, rowIndex);
    writeCell(currentRow, 0, localizationService.getString("RendererDataExported"), labelBoldStyle);
    writeCell(currentRow, 1, formatDate(new Date()), valueSmallStyle);
    rowIndex++;
    // write the filters
    currentRow = getOrCreateRow(reportSheet, rowIndex);
    writeCell(currentRow, 0, localizationService.getString("RendererFiltersUsed"), labelBoldStyle);
    List<String> filterSummaries = getFilterSummaries();
    // The first summary shares the filters label row. Example: with two summaries and the label on
    // row 5, rows 5 and 6 get them and rowIndex ends at 7.
    for (String summary : filterSummaries) {
      currentRow = getOrCreateRow(reportSheet, rowIndex);
      writeCell(currentRow, 1, summary, valueSmallStyle);
      rowIndex++;
    }
    // When there are no summaries, currentRow still points at the label row, so the no-value text
    // lands beside the label.
    if ((filterSummaries == null) || (filterSummaries.size() == 0)) {
      writeCell(currentRow, 1, localizationService.getString("RendererNoValue"), valueSmallStyle);
    }
    // Skips a row, then writes an empty bold cell on the next. Continuing the example, rowIndex
    // goes from 7 to 8, the blank cell is written on row 8 and rowIndex ends at 9, which
    // writePivotTable then moves to 12.
    rowIndex++;
    currentRow = getOrCreateRow(reportSheet, rowIndex);
    writeCell(currentRow, 0, "", boldNoBorderStyle);
    rowIndex++;
  }

  /**
   * Same shape as the no-data message, with maxExportRows passed as both message arguments and a
   * larger merged area of rows 5 to 20 and columns 0 to 20.
   */
  private void writeTableTooBig(OutputStream out, ReportModel reportDefinition) throws IOException {
    Row row = getOrCreateRow(reportSheet, 5);
    reportSheet.setDisplayGridlines(false);
    writeCell(row, 0, localizationService.getString("RendererExcelTableTooBig",
        String.valueOf(maxExportRows), String.valueOf(maxExportRows)), noDataCellStyle);
    reportSheet.addMergedRegion(new CellRangeAddress(5, 20, 0, 20));
    wb.write(out);
  }

  /**
   * createCell replaces any cell already at that column. This lets callers fill a span with styled
   * blanks and then overwrite its first cell with the label, and it leaves currentCell pointing at
   * the new cell.
   */
  private void writeCell(Row row, int column, String value, CellStyle style) {
    currentCell = row.createCell(column);
    currentCell.setCellType(Cell.CELL_TYPE_STRING);
    // A null style keeps the workbook default; the blank cells left of the column headers use
    // this.
    if (style != null) {
      currentCell.setCellStyle(style);
    }

    RichTextString str = creationHelper.createRichTextString(value);
    currentCell.setCellValue(str);
  }

  /**
   * Builds the shared colors, Verdana fonts at 16, 12, 10 and 8 points, and the fixed cell styles.
   * None of them sets a number format: data cells get one later through formattedStyle or the
   * caches in getCellStyle.
   */
  private void createStyles() {
    // define some basic colors we'll use in the workbook
    lightGrey = new XSSFColor();
    // Each color is an explicit RGB byte triple rather than an indexed palette entry.
    lightGrey.setRgb(new byte[] { (byte) 245, (byte) 245, (byte) 245 });
    midGrey = new XSSFColor();
    midGrey.setRgb(new byte[] { (byte) 229, (byte) 229, (byte) 229 });
    darkGrey = new XSSFColor();
    darkGrey.setRgb(new byte[] { (byte) 211, (byte) 211, (byte) 211 });
    peach = new XSSFColor();
    peach.setRgb(new byte[] { (byte) 188, (byte) 233, (byte) 249 });
    paleBlue = new XSSFColor();
    paleBlue.setRgb(new byte[] { (byte) 252, (byte) 229, (byte) 45 });
    borderGrey = new XSSFColor();
    borderGrey.setRgb(new byte[] { (byte) 153, (byte) 153, (byte) 153 });
    paleYellow = new XSSFColor();
    paleYellow.setRgb(new byte[] { (byte) 255, (byte) 247, (byte) 214 });
    paleGreen = new XSSFColor();
    paleGreen.setRgb(new byte[] { (byte) 102, (byte) 255, (byte) 102 });
    paleCyan = new XSSFColor();
    paleCyan.setRgb(new byte[] { (byte) 255, (byte) 102, (byte) 102 });
    // define some basic fonts for use in the workbook
    titleFont = wb.createFont();
    titleFont.setFontHeightInPoints((short) 16);
    titleFont.setFontName("Verdana");
    titleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
    subtitleFont = wb.createFont();
    subtitleFont.setFontHeightInPoints((short) 12);
    subtitleFont.setFontName("Verdana");
    subtitleFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
    smallFont = wb.createFont();
    smallFont.setFontHeightInPoints((short) 8);
    smallFont.setFontName("Verdana");
    smallFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
    smallBoldFont = wb.createFont();
    smallBoldFont.setFontHeightInPoints((short) 8);
    smallBoldFont.setFontName("Verdana");
    smallBoldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
    boldFont = wb.createFont();
    boldFont.setFontHeightInPoints((short) 10);
    boldFont.setFontName("Verdana");
    boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
    normalFont = wb.createFont();
    normalFont.setFontHeightInPoints((short) 10);
    normalFont.setFontName("Verdana");
    normalFont.setBoldweight(Font.BOLDWEIGHT_NORMAL);
    // define some of the most common cell styles we'll need
    headerCellStyle = wb.createCellStyle();
    // The header, label, highlight, group and value styles all keep four thin borders in
    // borderGrey and differ only in fill, font, alignment and wrapping.
    headerCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    headerCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
    headerCellStyle.setLeftBorderColor(borderGrey);
    headerCellStyle.setBottomBorderColor(borderGrey);
    headerCellStyle.setRightBorderColor(borderGrey);
    headerCellStyle.setTopBorderColor(borderGrey);
    headerCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    headerCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
    headerCellStyle.setBorderRight(CellStyle.BORDER_THIN);
    headerCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    headerCellStyle.setFont(normalFont);
    headerCellStyle.setFillForegroundColor(paleBlue);
    headerCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
    headerCellStyle.setWrapText(true);
    labelCellStyle = wb.createCellStyle();
    labelCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    labelCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
    labelCellStyle.setLeftBorderColor(borderGrey);
    labelCellStyle.setBottomBorderColor(borderGrey);
    labelCellStyle.setRightBorderColor(borderGrey);
    labelCellStyle.setTopBorderColor(borderGrey);
    labelCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    labelCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
    labelCellStyle.setBorderRight(CellStyle.BORDER_THIN);
    labelCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    labelCellStyle.setFont(normalFont);
    labelCellStyle.setFillForegroundColor(paleYellow);
    labelCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
    labelCellStyle.setWrapText(true);
    highlightCellStyle = wb.createCellStyle();
    highlightCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    highlightCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
    highlightCellStyle.setLeftBorderColor(borderGrey);
    highlightCellStyle.setBottomBorderColor(borderGrey);
    highlightCellStyle.setRightBorderColor(borderGrey);
    highlightCellStyle.setTopBorderColor(borderGrey);
    highlightCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    highlightCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
    highlightCellStyle.setBorderRight(CellStyle.BORDER_THIN);
    highlightCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    highlightCellStyle.setFont(normalFont);
    highlightCellStyle.setFillForegroundColor(peach);
    highlightCellStyle.setAlignment(CellStyle.ALIGN_CENTER);
    highlightCellStyle.setWrapText(true);
    groupCellStyle = wb.createCellStyle();
    groupCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    groupCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
    groupCellStyle.setLeftBorderColor(borderGrey);
    groupCellStyle.setBottomBorderColor(borderGrey);
    groupCellStyle.setRightBorderColor(borderGrey);
    groupCellStyle.setTopBorderColor(borderGrey);
    groupCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    groupCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
    groupCellStyle.setBorderRight(CellStyle.BORDER_THIN);
    groupCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    groupCellStyle.setFont(normalFont);
    groupCellStyle.setFillForegroundColor(lightGrey);
    groupCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
    valueCellStyle = wb.createCellStyle();
    valueCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    valueCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
    valueCellStyle.setLeftBorderColor(borderGrey);
    valueCellStyle.setBottomBorderColor(borderGrey);
    valueCellStyle.setRightBorderColor(borderGrey);
    valueCellStyle.setTopBorderColor(borderGrey);
    valueCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    valueCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
    valueCellStyle.setBorderRight(CellStyle.BORDER_THIN);
    valueCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    valueCellStyle.setFont(normalFont);
    valueCellStyle.setFillForegroundColor(lightGrey);
    valueCellStyle.setAlignment(CellStyle.ALIGN_CENTER);
    valueCellStyle.setWrapText(true);
    // The blank and total styles draw borders on only some sides. totalCellStyle has a left edge,
    // while totalRight, subtotal and blankRight close the right edge for the last data column.
    blankCellStyle = wb.createCellStyle();
    blankCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    blankCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
    blankCellStyle.setBottomBorderColor(borderGrey);
    blankCellStyle.setTopBorderColor(borderGrey);
    blankCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    blankCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    blankCellStyle.setFont(normalFont);
    blankCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    blankCellStyle.setAlignment(CellStyle.ALIGN_RIGHT);
    totalCellStyle = wb.createCellStyle();
    totalCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    totalCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
    totalCellStyle.setLeftBorderColor(borderGrey);
    totalCellStyle.setBottomBorderColor((short) 54);
    totalCellStyle.setTopBorderColor(borderGrey);
    totalCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    totalCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
    totalCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    totalCellStyle.setFont(boldFont);
    totalCellStyle.setFillForegroundColor(midGrey);
    totalCellStyle.setAlignment(CellStyle.ALIGN_RIGHT);
    totalRightCellStyle = wb.createCellStyle();
    totalRightCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    totalRightCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
    totalRightCellStyle.setRightBorderColor(borderGrey);
    totalRightCellStyle.setBottomBorderColor(borderGrey);
    totalRightCellStyle.setTopBorderColor(borderGrey);
    totalRightCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    totalRightCellStyle.setBorderRight(CellStyle.BORDER_THIN);
    totalRightCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    totalRightCellStyle.setFont(boldFont);
    totalRightCellStyle.setFillForegroundColor(midGrey);
    totalRightCellStyle.setAlignment(CellStyle.ALIGN_RIGHT);
    subtotalCellStyle = wb.createCellStyle();
    subtotalCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    subtotalCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
    subtotalCellStyle.setRightBorderColor(borderGrey);
    subtotalCellStyle.setBottomBorderColor(borderGrey);
    subtotalCellStyle.setTopBorderColor(borderGrey);
    subtotalCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    subtotalCellStyle.setBorderRight(CellStyle.BORDER_THIN);
    subtotalCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    subtotalCellStyle.setFont(boldFont);
    subtotalCellStyle.setFillForegroundColor(darkGrey);
    subtotalCellStyle.setAlignment(CellStyle.ALIGN_RIGHT);
    blankRightCellStyle = wb.createCellStyle();
    blankRightCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    blankRightCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
    blankRightCellStyle.setRightBorderColor(borderGrey);
    blankRightCellStyle.setBottomBorderColor(borderGrey);
    blankRightCellStyle.setTopBorderColor(borderGrey);
    blankRightCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    blankRightCellStyle.setBorderRight(CellStyle.BORDER_THIN);
    blankRightCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    blankRightCellStyle.setFont(normalFont);
    blankRightCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    blankRightCellStyle.setAlignment(CellStyle.ALIGN_RIGHT);
    boldValueCellStyle = wb.createCellStyle();
    boldValueCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    boldValueCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
    boldValueCellStyle.setLeftBorderColor(borderGrey);
    boldValueCellStyle.setBottomBorderColor(borderGrey);
    boldValueCellStyle.setRightBorderColor(borderGrey);
    boldValueCellStyle.setTopBorderColor(borderGrey);
    boldValueCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    boldValueCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
    boldValueCellStyle.setBorderRight(CellStyle.BORDER_THIN);
    boldValueCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    boldValueCellStyle.setFont(boldFont);
    boldValueCellStyle.setFillForegroundColor(lightGrey);
    boldValueCellStyle.setAlignment(CellStyle.ALIGN_CENTER);
    boldValueCellStyle.setWrapText(true);
    boldLabelCellStyle = wb.createCellStyle();
    boldLabelCellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
    boldLabelCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
    boldLabelCellStyle.setLeftBorderColor(borderGrey);
    boldLabelCellStyle.setBottomBorderColor(borderGrey);
    boldLabelCellStyle.setRightBorderColor(borderGrey);
    boldLabelCellStyle.setTopBorderColor(borderGrey);
    boldLabelCellStyle.setBorderBottom(CellStyle.BORDER_THIN);
    boldLabelCellStyle.setBorderLeft(CellStyle.BORDER_THIN);
    boldLabelCellStyle.setBorderRight(CellStyle.BORDER_THIN);
    boldLabelCellStyle.setBorderTop(CellStyle.BORDER_THIN);
    boldLabelCellStyle.setFont(boldFont);
    boldLabelCellStyle.setFillForegroundColor(midGrey);
    boldLabelCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
    boldLabelCellStyle.setWrapText(true);
    // The message and information-sheet styles have no borders and set only font, alignment and a
    // white fill color.
    noDataCellStyle = wb.createCellStyle();
    noDataCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    noDataCellStyle.setFont(titleFont);
    noDataCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
    noDataCellStyle.setAlignment(CellStyle.ALIGN_CENTER);
    labelBoldStyle = wb.createCellStyle();
    labelBoldStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    labelBoldStyle.setFont(smallBoldFont);
    labelBoldStyle.setAlignment(CellStyle.ALIGN_LEFT);
    valueSmallStyle = wb.createCellStyle();
    valueSmallStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    valueSmallStyle.setFont(smallFont);
    valueSmallStyle.setAlignment(CellStyle.ALIGN_LEFT);
    smallCellStyle = wb.createCellStyle();
    smallCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    smallCellStyle.setFont(smallFont);
    smallCellStyle.setAlignment(CellStyle.ALIGN_LEFT);
    smallCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
    sectionStyle = wb.createCellStyle();
    sectionStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    sectionStyle.setFont(subtitleFont);
    sectionStyle.setAlignment(CellStyle.ALIGN_LEFT);
    titleCellStyle = wb.createCellStyle();
    titleCellStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    titleCellStyle.setFont(subtitleFont);
    titleCellStyle.setAlignment(CellStyle.ALIGN_CENTER);
    titleCellStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
    titleCellStyle.setWrapText(true);
    smallBoldLabelStyle = wb.createCellStyle();
    smallBoldLabelStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    smallBoldLabelStyle.setFont(smallBoldFont);
    smallBoldLabelStyle.setAlignment(CellStyle.ALIGN_LEFT);
    boldNoBorderStyle = wb.createCellStyle();
    boldNoBorderStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
    boldNoBorderStyle.setFont(boldFont);
    boldNoBorderStyle.setAlignment(CellStyle.ALIGN_LEFT);
  }

  /**
   * Draws the grid top to bottom: summary, column field headers, column member labels with their
   * property rows, then one sheet row per data row with row labels and values, and finally column
   * widths. colPos tracks the current column and rowIndex the current row; in the value rows, data
   * column j lands at rowLabelColumns + j.
   */
  private void writePivotTable() throws IOException {
    writeSummary();
    // Three blank rows separate the summary block from the table.
    rowIndex = rowIndex + 3;
    int colPos = 0;
    SortField sortField = null;
    int cols = getDataColumnCount();
    int rows = getDataRowCount();
    // draw the column headers
    for (int i = 0; i < columnLevelCount; i++) {
      colPos = 0;
      if (isSingleMeasureRow()) { break; }
      sortField = report.getColumnSortFields().get(i);
      if (sortField.getZone().isMeasures()) {
        continue;
      }
      // draw the attribute row headers
      currentRow = getOrCreateRow(reportSheet, rowIndex);
      // With a row axis, the cells left of the data columns are merged so the row-label area shows
      // as one blank block.
      if (report.getAxisCount() > 1) { // if we have rows on the first level, we need to draw them once
        writeCell(currentRow, i, "", null);
        reportSheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, colPos, colPos
            + rowLabelColumns - 1));
      }
      // Example: with rowLabelColumns 2 and cols 5, columns 2 to 6 get the header style and are
      // merged, and the field label goes into column 2.
      colPos = rowLabelColumns;
      // draw the remaining columns
      for (int k = colPos; k < (cols + colPos); k++) {
        writeCell(currentRow, k, "", headerCellStyle);
      }
      // merge the columns if it is not a single element
      if (cols > 1) {
        reportSheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, colPos, colPos
            + cols - 1));
      }
      // write the first column label
      writeCell(currentRow, colPos, getFieldLabel(sortField.getName(), false), headerCellStyle);
      rowIndex++;
      // Each property caption of the level's attribute gets its own row, laid out like the field
      // row but in the label style.
      List<Property> attributeProperties = getAttributeProperties(sortField);
      for (Property property : attributeProperties) {
        currentRow = getOrCreateRow(reportSheet, rowIndex);
        if (report.getAxisCount() > 1) { // if we have rows on the first level, we need to draw them once
          writeCell(currentRow, i, "", null);
          reportSheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0,
              rowLabelColumns - 1));
        }
        // draw the remaining columns
        for (int k = colPos; k < (cols + colPos); k++) {
          writeCell(currentRow, k, "", headerCellStyle);
        }
        // merge the columns if it is not a single element
        if (cols > 1) {
          reportSheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, colPos, colPos
              + cols - 1));
        }
        // write the first column label
        writeCell(currentRow, colPos, property.getCaption(), labelCellStyle);
        rowIndex++;
      }
    }
    // if there is no columns for the report, and rows are more that 1, do the rows column headers
    if ((columnLevelCount == 0) && (report.getAxisCount() > 1)) {
      // With no column levels but a row axis, one header row lists each row field followed by its
      // property captions from column 0 rightward, the columns the row labels use later.
      for (int i = 0; i < rowLevelCount; i++) {
        sortField = report.getRowSortFields().get(i);
        currentRow = getOrCreateRow(reportSheet, rowIndex);
        writeCell(currentRow, colPos, getFieldLabel(sortField.getName(), false), headerCellStyle);
        colPos++;
        List<Property> attributeProperties = getAttributeProperties(sortField);
        for (Property property : attributeProperties) {
          writeCell(currentRow, colPos, property.getCaption(), labelCellStyle);
          colPos++;
        }
      }
      // rowIndex advances only if a header row was written.
      if (rowLevelCount > 0) {
        rowIndex++;
      }
    }
    // draw the column headers normal
    for (int i = 0; i < columnLevelCount; i++) {
      // Second pass: one row of member labels per column level. On the last level the left area
      // carries the row field labels and captions, forming the corner header; on earlier levels it
      // is a merged blank.
      colPos = this.rowLabelColumns;
      CellContext context = null;
      currentRow = getOrCreateRow(reportSheet, rowIndex);
      if (report.getAxisCount() > 1) { // if we have rows on the first level, we need to draw them once
        if (i == (columnLevelCount - 1)) {
          colPos = 0;
          for (int k = 0; k < rowLevelCount; k++) {
            sortField = report.getRowSortFields().get(k);
            writeCell(currentRow, colPos, getFieldLabel(sortField.getName(), false), headerCellStyle);
            colPos++;
            List<Property> attributeProperties = getAttributeProperties(sortField);
            for (Property property : attributeProperties) {
              writeCell(currentRow, colPos, property.getCaption(), labelCellStyle);
              colPos++;
            }
          }

        } else {
          writeCell(currentRow, colPos, "", null);
          reportSheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, colPos - 1));
        }
      }
      // merging the column header cells
      for (int j = 0; j < cols; j++) {
        // For each data column, resolveMemberIndex picks the member at this level, getIndex gives
        // the label's width in columns and getOrdinal its height in rows, and a -1 in either skips
        // the label. Solve-spec columns take their height from countColumnLabelSpan instead.
        if (isSingleMeasureRow()) { break; }
        context = columnAxes[j];
        if (context == null) {
          continue;
        }
        int row = resolveMemberIndex(context, i);
        int col = context.getIndex(row);
        int span = context.getOrdinal(row);
        if (context.hasSolveSpec()) {
          span = countColumnLabelSpan(row);
        }
        // Advancing before the write keeps colPos at rowLabelColumns + j for columns with a
        // context.
        if (j != 0) {
          colPos++;
        }
        if ((span != -1) && (col != -1)) {
          int rowHeader = rowIndex;
          XSSFCellStyle style;
          // Measure labels get the highlight style, filter-without-level and solve-spec members
          // the bold style, and ordinary members the plain value style.
          if (context.isMeasureAt(row)) {
            style = highlightCellStyle;
          } else {
            if (context.hasFilterWithoutLevel()) {
              style = boldValueCellStyle;
            } else if (context.hasSolveSpec()) {
              style = boldValueCellStyle;
            } else {
              style = valueCellStyle;
            }
          }
          String label = getMemberLabel(context, row, report.getColumnSortFields());
          // write the blank cells with styles on all the rows spanning
          for (int k = rowHeader; k < (rowHeader + span); k++) {
            // Every cell of the block is styled first so borders and fill cover the whole merged
            // area, then the label goes into the top-left cell. Example: width 3 and height 1 at
            // column 4 style and merge columns 4 to 6 of this row.
            currentRow = getOrCreateRow(reportSheet, k);
            for (int l = colPos; l < (colPos + col); l++) {
              writeCell(currentRow, l, "", style );
            }
          }
          // apply the style and value to the first cell
          if ((span > 1) || (col > 1)) {
            reportSheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex + span - 1,
                colPos, colPos + col - 1));
          }
          currentRow = getOrCreateRow(reportSheet, rowIndex);
          writeCell(currentRow, colPos, label, style);
        }
      }
      // now write the inner rows, string value attributes of the level
      rowIndex++;
      sortField = report.getColumnSortFields().get(i);
      List<Property> attributeProperties = getAttributeProperties(sortField);
      for (Property property : attributeProperties) {
        colPos = this.rowLabelColumns;
        currentRow = getOrCreateRow(reportSheet, rowIndex);
        if (report.getAxisCount() > 1) { // if we have rows on the first level, we need to draw them once
          writeCell(currentRow, colPos, "", null);
          reportSheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex, 0, colPos - 1));
        }
        for (int j = 0; j < cols; j++) {
          String propertyFormattedValue = null;
          context = columnAxes[j];
          int row = resolveMemberIndex(context, i);
          int col = context.getIndex(row);
          int span = context.getOrdinal(row);
          if (j != 0) {
            colPos++;
          }
          // Solve-spec columns stay empty in property rows; the other columns get the member's
          // formatted property value over the same width and height as its label.
          if ((span != -1) && (col != -1) && !context.hasSolveSpec()) {
            int rowHeader = rowIndex;
            for (int k = rowHeader; k < (rowHeader + span); k++) {
              currentRow = getOrCreateRow(reportSheet, k);
              for (int l = colPos; l < (colPos + col); l++) {
                writeCell(currentRow, l, "", valueCellStyle);
              }

            }
            if ((span > 1) || (col > 1)) {
              reportSheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex + span - 1,
                  colPos, colPos + col - 1));
            }
            currentRow = getOrCreateRow(reportSheet, rowIndex);
            propertyFormattedValue = context.getMembers()[row].getPropertyFormattedValue(property.getName());
            writeCell(currentRow, colPos, propertyFormattedValue, valueCellStyle);
          }
        }
        rowIndex++;
      }
    }
    // draw the row headers first columns
    if (report.getAxisCount() > 1) {
      // Row section: for each data row, the row-level labels and their property values go left to
      // right, then the data cells from rowLabelColumns on.
      for (int i = 0; i < rows; i++) {
        CellContext context = rowAxes[i];
        colPos = 0;
        // create the  new row
        currentRow = getOrCreateRow(reportSheet, rowIndex);
        // do the row headers
        for (int j = 0; j < rowLevelCount; ++j) {
          // The roles swap relative to column headers: here getOrdinal gives the label's width in
          // columns and getIndex its height in rows. A -1 skips the level but still moves colPos
          // past its label and property columns, keeping later levels aligned.
          List<Property> props = getAttributeProperties(report.getRowSortFields().get(j));
          int row = context.getOrdinal(j);
          int col = context.getIndex(j);
          if ((col == -1) || (row == -1)) {
            colPos++;
            colPos += props.size();
            continue;
          }
          int rowHeader = rowIndex;
          String label = null;
          XSSFCellStyle style = null;
          if (context.hasFilterWithoutLevel()) {
            style = boldLabelCellStyle;
          } else if(context.hasSolveSpec()) {
            style = boldLabelCellStyle;
          } else {
            style = groupCellStyle;
          }

          // Solve-spec labels take their width from countRowLabelSpan instead.
          if (context.hasSolveSpec()) {
            row = countRowLabelSpan(j);
          }
          label = getMemberLabel(context, j, report.getRowSortFields());
          for (int k = rowHeader; k < (rowHeader + col); k++) {
            currentRow = getOrCreateRow(reportSheet, k);
            for (int l = colPos; l < (colPos + row); l++) {
              writeCell(currentRow, l, "", style);
            }
          }
          if ((col > 1) || (row > 1)) {
            reportSheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex + col - 1, colPos,
                colPos + row - 1));
          }
          currentRow = getOrCreateRow(reportSheet, rowIndex);
          writeCell(currentRow, colPos, label, style);
          colPos++;
          // Solve-spec rows and levels without a member get no property values.
          if (context.hasSolveSpec() || (context.getMembers()[j] == null)) {
            continue;
          }
          // write the member attributes
          Member member = context.getMembers()[j];
          // Each property value uses the same block size as the member label and is styled and
          // merged the same way.
          for (Property prop : props) {
            String propValue = member.getPropertyFormattedValue(prop.getName());
            rowHeader = rowIndex;
            for (int k = rowHeader; k < (rowHeader + col); k++) {
              currentRow = getOrCreateRow(reportSheet, k);
              for (int l = colPos; l < (colPos + row); l++) {
                writeCell(currentRow, l, "", valueCellStyle);
              }
            }
            if ((col > 1) || (row > 1)) {
              reportSheet.addMergedRegion(new CellRangeAddress(rowIndex, rowIndex + col - 1,
                  colPos, colPos + row - 1));
            }
            currentRow = getOrCreateRow(reportSheet, rowIndex);
            writeCell(currentRow, colPos, propValue, valueCellStyle);
            colPos++;
          }
        }
        // now we do the data values
        colPos = this.rowLabelColumns;
        // currentRow is back on rowIndex here, because each label write ends by selecting that row
        // again. The last column gets the right-edge style, and the first column of a solve-spec
        // or filter-without-level row gets the left-edged total style.
        for (int j = 0; j < cols; ++j) {
          if (isSingleMeasureRow()) { break; }
          currentCell = currentRow.createCell(colPos);
          if (j == (cols - 1)) {
            currentCell.setCellStyle(getCellStyle(columnAxes[j], rowAxes[i], false, true));
          } else if ((j == 0)
              && (rowAxes[i].hasSolveSpec() || rowAxes[i].hasFilterWithoutLevel())) {
            currentCell.setCellStyle(getCellStyle(columnAxes[j], rowAxes[i], true, false));
          } else {
            currentCell.setCellStyle(getCellStyle(columnAxes[j], rowAxes[i], false, false));
          }
          // The value is written after the style, which already carries the number format.
          writeCellValue(currentCell, columnAxes[j], rowAxes[i]);
          colPos++;
        }
        rowIndex++;
      }
    } else {
      // we just draw the data values
      currentRow = getOrCreateRow(reportSheet, rowIndex);
      // Without a row axis there is a single value row starting at column 0, and its last column
      // gets the right-edge style.
      for (int i = 0; i < cols; ++i) {
        if (isSingleMeasureRow()) { break; }
        currentCell = currentRow.createCell(i);
        if (i == (cols - 1)) {
          currentCell.setCellStyle(getCellStyle(columnAxes[i], null, false, true));
        } else {
          currentCell.setCellStyle(getCellStyle(columnAxes[i], null, false, false));
        }
        writeCellValue(currentCell, columnAxes[i], null);
      }
      rowIndex++;
    }
    // adjust column width with the optimal widths of the originals
    float[] columnWidths = getColumnWidths();
    // Widths are in POI units of 1/256 of a character. A computed width of 102 becomes 5100, about
    // 20 characters, and columns without a computed width get 5100.
    for (int i = 0; i < totalColumns; i++) {
      if (i < columnWidths.length) {
        double width = columnWidths[i] * 50;
        reportSheet.setColumnWidth(i, (int) width);
      } else {
        reportSheet.setColumnWidth(i, 5100);
      }
    }
  }

  /**
   * Returns a style carrying the cell's number format. firstTotalColumn and lastColumn pick copies
   * of fixed styles, one per format. Other cells use per-measure styles built on demand and cached.
   */
  private CellStyle getCellStyle(CellContext cell, CellContext row, boolean firstTotalColumn,
      boolean lastColumn) {
    // Cells with no measure get a plain blank style with no number format, right-edged in the last
    // column.
    if (getMeasureOf(cell) == null) {
      if (lastColumn) {
        return blankRightCellStyle;
      } else {
        return blankCellStyle;
      }
    }
    // The formatted value is computed and dropped here; formatProperties, which the ordinary-cell
    // branch reads below, is not set in this method.
    getFormattedCellValue(cell, row, true);
    String formattedValue = null;
    // get the format from the cell settings
    mondrian.olap.Cell olapCell = this.getCell(cell, row);
    // The OLAP cell's cached format string drives the Excel format; a missing cell or an empty
    // string falls back to the general number format.
    if (olapCell != null) {
      formattedValue = olapCell.getCachedFormatString();
    }
    if ((formattedValue == null) || formattedValue.isEmpty()) {
      formattedValue = NumberFormatType.GENERAL_NUMBER.getValue();
    }
    // keep only the first section of a "|"-delimited format
    if (formattedValue.startsWith("|")) {
      // Example: a format of |#,##0|0.00 becomes #,##0.
      String[] split = formattedValue.substring(1).split("\\|");
      formattedValue = split[0];
    }
    // Named formats are matched case-insensitively, and Fixed becomes the integer format 0; any
    // other string goes to Excel unchanged.
    if (formattedValue.equalsIgnoreCase("Standard")) {
      formattedValue = NumberFormatType.GENERAL_NUMBER.getValue();
    } else if (formattedValue.equalsIgnoreCase("Fixed")) {
      formattedValue = "0";
    } else if (formattedValue.equalsIgnoreCase("Percent")) {
      formattedValue = NumberFormatType.PERCENTAGE.getValue();
    } else if (formattedValue.equalsIgnoreCase("Currency")) {
      formattedValue = NumberFormatType.CURRENCY.getValue();
    }
    // Within one cache every cell of a measure shares the style of the first cell that created it,
    // format included, because the key is only the measure's unique name.
    String key = cell.getMeasureMember().getUniqueName();
    XSSFCellStyle style = null;
    // map the format of excel to that
    Short fidx = dataFormat.getFormat(formattedValue);
    // get the style
    if (firstTotalColumn) {
      // Edge columns use formattedStyle copies of the fixed total and blank styles, one per base
      // style and format, rather than the per-measure caches.
      style = formattedStyle(totalCellStyle, fidx);
    } else if (lastColumn) {
      // In the last column, a total row takes precedence over the column's own flags.
      if (row != null && (row.hasSolveSpec() || row.hasFilterWithoutLevel())) {
        style = formattedStyle(totalRightCellStyle, fidx);
      } else if (cell.hasFilterWithoutLevel()) {
        style = formattedStyle(subtotalCellStyle, fidx);
      } else if (cell.hasSolveSpec()) {
        style = formattedStyle(totalRightCellStyle, fidx);
      } else {
        style = formattedStyle(blankRightCellStyle, fidx);
      }
    } else if (row != null && row.hasSolveSpec()) {
      // Interior cells of a solve-spec row are bold on mid grey, with top and bottom borders only.
      style = totalStyleCache.get(key);
      if (style == null) {
        style = wb.createCellStyle();
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style.setBottomBorderColor(borderGrey);
        style.setTopBorderColor(borderGrey);
        style.setBorderBottom(CellStyle.BORDER_THIN);
        style.setBorderTop(CellStyle.BORDER_THIN);
        style.setFont(boldFont);
        style.setFillForegroundColor(midGrey);
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setDataFormat(fidx);
        totalStyleCache.put(key, style);
      }

    } else if (cell.hasFilterWithoutLevel()) {
      // Filter-without-level columns are bold on dark grey.
      style = measureStyleCache.get(key);
      if (style == null) {
        style = wb.createCellStyle();
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style.setBottomBorderColor(borderGrey);
        style.setTopBorderColor(borderGrey);
        style.setBorderBottom(CellStyle.BORDER_THIN);
        style.setBorderTop(CellStyle.BORDER_THIN);
        style.setFont(boldFont);
        style.setFillForegroundColor(darkGrey);
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setDataFormat(fidx);
        measureStyleCache.put(key, style);
      }
    } else if (cell.hasSolveSpec()) {
      // Solve-spec columns are bold on mid grey like total rows, but are kept in a separate cache.
      style = memberStyleCache.get(key);
      if (style == null) {
        style = wb.createCellStyle();
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style.setBottomBorderColor(borderGrey);
        style.setTopBorderColor(borderGrey);
        style.setBorderBottom(CellStyle.BORDER_THIN);
        style.setBorderTop(CellStyle.BORDER_THIN);
        style.setFont(boldFont);
        style.setFillForegroundColor(midGrey);
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setDataFormat(fidx);
        memberStyleCache.put(key, style);
      }
    } else {
      // if there are extra formatting properties on the measure, follow these first
      String prop = formatProperties.get(STYLE_PROPERTY);
      // The style property joins the key, so one measure can have a cached style per property
      // value. Example: a property equal to GREEN_COLOR gives an entry separate from the measure's
      // uncolored style.
      if (prop != null) key += prop;
      style = styleCache.get(key);
      if (style == null) {
        style = wb.createCellStyle();
        style.setFillPattern(CellStyle.SOLID_FOREGROUND);
        style.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
        style.setBottomBorderColor(borderGrey);
        style.setTopBorderColor(borderGrey);
        style.setBorderBottom(CellStyle.BORDER_THIN);
        style.setBorderTop(CellStyle.BORDER_THIN);
        style.setFont(normalFont);
        style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        style.setAlignment(CellStyle.ALIGN_RIGHT);
        style.setDataFormat(fidx);
        // Only the three color constants change the fill; any other property value keeps white
        // while still getting its own cache entry.
        if (prop != null) {
          if (prop.equals(GREEN_COLOR)) {
            style.setFillForegroundColor(paleGreen);
          } else if (prop.equals(YELLOW_COLOR)) {
            style.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
          } else if (prop.equals(RED_COLOR)) {
            style.setFillForegroundColor(paleCyan);
          }
        }
        // Unresolved cells get a new style on each call, since nothing is stored for them.
        if (olapCell != null) {
          styleCache.put(key, style); // only cache styles of resolved cells
        }
      }
    }
    return style;
  }

  /**
   * Numeric values are stored as doubles so Excel applies the style's number format and can
   * compute with them. Null, NaN and infinite values become text: the formatted string when there
   * is one, otherwise an empty string.
   */
  private void writeCellValue(Cell cell, CellContext cellctx, CellContext row) {
    Number rawValue = getCellRawValue(cellctx, row);
    String formattedValue = getFormattedCellValue(cellctx, row, true);
    Double value = null;
    if (rawValue != null) {
      value = rawValue.doubleValue();
    }
    if ((value == null) || value.isInfinite() || value.isNaN()) {
      String valueStr = null;
      RichTextString str;
      if (formattedValue != null) {
        str = creationHelper.createRichTextString(formattedValue);
      } else {
        str = creationHelper.createRichTextString("");
      }
      cell.setCellValue(str);
    } else {
      cell.setCellValue(value);
    }
  }

  /**
   * Returns the existing row when present. POI's createRow on an existing index replaces that row
   * and drops its cells, which would erase labels and spans written by earlier passes.
   */
  private Row getOrCreateRow(Sheet sheet, int row) {
    Row r = sheet.getRow(row);
    if (r == null) {
      r = sheet.createRow(row);
    }
    return r;
  }

  /**
   * Clones base into a new style, changes only the data format and caches it. Example: base index
   * 7 with format 164 uses key 7_164, so later calls with the same pair return that same style.
   */
  private XSSFCellStyle formattedStyle(XSSFCellStyle base, short fidx) {
    String key = base.getIndex() + "_" + fidx;
    XSSFCellStyle style = formatStyleCache.get(key);
    if (style == null) {
      style = wb.createCellStyle();
      style.cloneStyleFrom(base);
      style.setDataFormat(fidx);
      formatStyleCache.put(key, style);
    }
    return style;
  }

  /**
   * Copies paper size, orientation and scaling from the report's page setup to one sheet; render
   * calls it for each sheet it creates.
   */
  private void applyPageSetup(Sheet sheet) {
    PrintSetup printSetup = sheet.getPrintSetup();
    PageSetup pageSetup = this.reportDefinition.getPageSetup();
    // map the page size to the Excel paper size
    switch (pageSetup.getExcelPageSize()) {
    case LETTER: {
      printSetup.setPaperSize(PrintSetup.LETTER_PAPERSIZE);
      break;
    }
    case LEGAL: {
      printSetup.setPaperSize(PrintSetup.LEGAL_PAPERSIZE);
      break;
    }
    case EXECUTIVE: {
      printSetup.setPaperSize(PrintSetup.EXECUTIVE_PAPERSIZE);
      break;
    }
    case ENVELOPE_MONARCH: {
      printSetup.setPaperSize(PrintSetup.ENVELOPE_MONARCH_PAPERSIZE);
      break;
    }
    case ENVELOPE_CS: {
      printSetup.setPaperSize(PrintSetup.ENVELOPE_CS_PAPERSIZE);
      break;
    }
    case ENVELOPE_DL: {
      printSetup.setPaperSize(PrintSetup.ENVELOPE_DL_PAPERSIZE);
      break;
    }
    case ENVELOPE_10: {
      printSetup.setPaperSize(PrintSetup.ENVELOPE_10_PAPERSIZE);
      break;
    }
    case A_4: {
      printSetup.setPaperSize(PrintSetup.A4_PAPERSIZE);
      break;
    }
    case A_5: {
      printSetup.setPaperSize(PrintSetup.A5_PAPERSIZE);
      break;
    }
    // Unlisted sizes leave the sheet's paper size untouched.
    default: {
      break;
    }
    }
    // landscape only when requested, portrait otherwise
    if (pageSetup.getExcelOrientation() == OrientationEnum.LANDSCAPE) {
      printSetup.setLandscape(true);
    } else {
      printSetup.setLandscape(false);
    }
    // copy the scaling settings from the page setup
    sheet.getPrintSetup().setScale(pageSetup.getExcelScalingPercent().shortValue());
    // Fit height and width are stored for every scaling type, but take effect only when
    // fit-to-page is switched on below.
    printSetup.setFitHeight(pageSetup.getExcelScalingPageTall().shortValue());
    printSetup.setFitWidth(pageSetup.getExcelScalingPageWide().shortValue());
    // Autobreaks and fit-to-page are turned on only for PAGE scaling. Other types leave those
    // settings untouched.
    if (pageSetup.getExcelScalingType() == ScalingEnum.PAGE) {
      sheet.setAutobreaks(true);
      sheet.setFitToPage(true);
    }
  }
}
