/*
 * Serves drill-through detail for one clicked report cell, either as a CSV download or as an HTML
 * grid page. Both paths locate the cell from the colIndex and rowIndex request parameters and take
 * the cell's drill-through SQL. They run that SQL on a JDBC connection from the Mondrian data
 * source and emit at most maxDrillRows rows. The CSV path looks up an already run report by its
 * requestId parameter. The HTML path re-runs the report read from the request, describes the
 * cell's members, and substitutes that text and a JSON grid definition into a page template.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.content.AnalyzerContentGenerator;
import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.report.CellContext;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.schema.report.ReportFormatType;
import com.calrodor.analyzer.service.impl.AnalyzerMetadataBuilder;
import com.calrodor.analyzer.util.TextEscaper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import mondrian.olap.Cell;
import mondrian.olap.Connection;
import mondrian.olap.Member;
import mondrian.olap.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.api.repository.IContentItem;

public class DrillController extends ReportContentController implements Serializable {
  private static final long serialVersionUID = 5091899462592604472L;

  static final String COL_INDEX_PARAM = "colIndex"; //$NON-NLS-1$
  static final String ROW_INDEX_PARAM = "rowIndex"; //$NON-NLS-1$

  public static final String DRILL_LINKS_DISABLED_PROPERTY = "report.drill.links.disabled"; //$NON-NLS-1$

  ReportController renderer = new ReportController();

  /**
   * Upper bound on the data rows emitted by both drill paths, taken from the report.drill.max.rows
   * property.
   */
  int maxDrillRows;

  private String colIndex;

  private String rowIndex;

  public DrillController(IParameterProvider requestParams, IContentItem contentItem, OutputStream out) {
    super(requestParams, contentItem, out);

    // Setup Report Controller
    renderer.setAnalysisAreaManager(analysisAreaManager);
    renderer.setReportRequestService(reportRequestService);
    renderer.setCVAppContext(appContext);
    renderer.setUsageTracker(usageTrackingService);

    try {
      // A missing property also lands in the catch, since Integer.parseInt on null throws
      // NumberFormatException, so the limit becomes 10000.
      maxDrillRows = Integer.parseInt(appContext.getProperty("report.drill.max.rows")); //$NON-NLS-1$
    } catch (NumberFormatException e) {
      log.error("Unable to set max drill through rows", e); //$NON-NLS-1$
      maxDrillRows = 10000;
    }

    // Both indexes stay strings and are parsed at each use. A missing colIndex makes those parses
    // throw NumberFormatException, while a missing rowIndex selects the column-only cell lookup.
    colIndex = requestParams.getStringParameter(COL_INDEX_PARAM, null);
    rowIndex = requestParams.getStringParameter(ROW_INDEX_PARAM, null);
  }

  public void writeDrillThroughCsv() throws SQLException, IOException {
    contentItem.setMimeType("text/csv"); //$NON-NLS-1$

    String drillThroughSQL;
    String reportId;

    // Setup Report Controller
    ReportController renderer = new ReportController();
    renderer.setAnalysisAreaManager(analysisAreaManager);
    renderer.setReportRequestService(reportRequestService);
    renderer.setCVAppContext(appContext);
    renderer.setUsageTracker(usageTrackingService);

    String encoding;
    ReportData reportData;
    Cell cell = null;

    // Get the drill through SQL for the cell that was clicked
    reportId = parameters.getStringParameter("requestId", null); //$NON-NLS-1$
    reportData = renderer.getReport(reportId, -1, true);

    // Without a row index, or when the report has no row contexts, the cell is resolved from the
    // column index alone; otherwise both indexes select it.
    if (rowIndex == null || reportData.getRowContexts() == null) {
      cell = reportData.getContextCell(Integer.parseInt(colIndex));
    } else {
      cell = reportData.getContextCell(Integer.parseInt(colIndex), Integer.parseInt(rowIndex));
    }

    drillThroughSQL = cell.getDrillThroughSQL(true);

    encoding = appContext.getProperty("default.csv.encoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
    PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, encoding));

    // The JDBC connection comes from the data source behind the report's own Mondrian connection,
    // so the drill SQL runs against that data source.
    Connection con = reportData.getConnection().getConnection();
    java.sql.Connection cn = null;
    try {
      // Get a JDBC connection
      cn = con.getDataSource().getConnection();

      Statement stmt = cn.createStatement();
      ResultSet rs = stmt.executeQuery(drillThroughSQL);

      // Write the header row, then at most maxDrillRows data rows
      ResultSetMetaData rsmd = rs.getMetaData();
      int cnt = rsmd.getColumnCount();

      // JDBC columns are one-based, hence i + 1; getColumnLabel returns SQL aliases where the
      // query gives them.
      for (int i = 0; i < cnt; i++) {
        if (i != 0) {
          pw.append(","); //$NON-NLS-1$
        }
        writeCsvField(pw, rsmd.getColumnLabel(i + 1));
      }
      pw.append(Util.nl);

      // rs.next() is tested first, so the loop stops at the end of the result or after
      // maxDrillRows rows, whichever comes first. With a limit of 10000 and 25000 matching rows,
      // 10000 rows are written.
      for (int i = 0; rs.next() && i < maxDrillRows; i++) {
        for (int j = 0; j < cnt; j++) {
          if (j != 0) {
            pw.append(","); //$NON-NLS-1$
          }
          writeCsvField(pw, rs.getString(j + 1));
        }
        pw.append(Util.nl);
      }

      stmt.close();
    } catch (SQLException e) {
      // SQL errors are rethrown unchecked, and the finally block closes the JDBC connection either
      // way.
      throw new RuntimeException(e);
    } finally {
      if (cn != null) {
        cn.close();
      }
    }
    // Closing the PrintWriter also closes the underlying stream out, so nothing more can be
    // written to it.
    pw.close();
  }

  private void writeCsvField(Writer writer, String value) throws IOException {
    writer.append("\""); //$NON-NLS-1$
    // A null value still yields an empty quoted field, so every row has as many fields as the
    // header.
    if (value != null) {
      // The only escaping required for CSV is to replace double quotes with
      // two double quotes eg He said "Does this really work here?" becomes He
      // said ""Does this really work here?"".
      String escapedString = value.replace("\"", "\"\""); //$NON-NLS-1$ //$NON-NLS-2$
      writer.append(escapedString);
    }
    writer.append("\""); //$NON-NLS-1$
  }

  /**
   * Produces one Label: Caption - segment per non-measure member, in member order, and skips null
   * members and measures. A member of a level labelled Region with caption West gives Region: West
   * - , and the trailing separator is kept. Both parts are HTML-escaped because the result is
   * inserted into the drill page.
   */
  private String buildMemberDescription(CellContext cellContext, String cube, AnalyzerMetadataBuilder metadataBuilder) {
    StringBuffer buf = new StringBuffer();
    for (Member member : cellContext.getMembers()) {
      if (member != null) {
        String attrUName = member.getLevel().getUniqueName();
        String attrValue = TextEscaper.escapeHtmlAsText(member.getCaption());
        if (!member.isMeasure()) {
          // The display label comes from the metadata builder's help entry for the member's level
          // unique name within the given cube.
          String attrName = TextEscaper.escapeHtmlAsText(metadataBuilder.getAttributeHelp(cube, attrUName)
              .getPresentationFieldHelp().getDisplayLabel());
          buf.append(attrName).append(": ").append(attrValue); //$NON-NLS-1$
          buf.append(" - "); //$NON-NLS-1$
        }
      }
    }

    return buf.toString();
  }

  public void showDrillThroughHtml() throws SQLException, IOException {

    String drillThroughSQL;

    // Unlike the CSV path, this re-runs the report read from the request, forced to HTML, and uses
    // the new request id.
    com.calrodor.analyzer.report.ReportModel reportModel = readReport();
    reportModel.setFormatType(ReportFormatType.HTML);
    OlapConnection olapConnection = analysisAreaManager.createOlapConnection(reportModel.getCatalog());

    String requestId = renderer.runReport(olapConnection, reportModel, null).getId();

    AnalyzerMetadataBuilder metadataBuilder = analysisAreaManager.getHelpGenerator(olapConnection);

    ReportData reportData;
    Cell cell = null;
    String context = null, rowContextDisplay = null;

    reportData = renderer.getReport(requestId, -1, true);

    if (rowIndex == null || reportData.getRowContexts() == null) {
      cell = reportData.getContextCell(Integer.parseInt(colIndex));
      context = buildMemberDescription(reportData.getColumnContexts()[Integer.parseInt(colIndex)], reportModel.getCube(),
          metadataBuilder);
    } else {
      cell = reportData.getContextCell(Integer.parseInt(colIndex), Integer.parseInt(rowIndex));

      String colContextDisplay = buildMemberDescription(reportData.getColumnContexts()[Integer.parseInt(colIndex)],
          reportModel.getCube(), metadataBuilder);

      // Build row context
      CellContext rowContext = reportData.getRowContexts()[Integer.parseInt(rowIndex)];
      rowContextDisplay = buildMemberDescription(rowContext, reportModel.getCube(), metadataBuilder);
      // The column description comes first and the row description second, so the page context
      // lists column members before row members.
      context = colContextDisplay + rowContextDisplay;
    }

    drillThroughSQL = cell.getDrillThroughSQL(true);
    // The total drill-through count is kept separately because at most maxDrillRows rows are
    // fetched; it drives the row-count warning below.
    int drillThroughCount = cell.getDrillThroughCount();

    JSONArray fields = new JSONArray();
    JSONArray columns = new JSONArray();
    JSONArray values = new JSONArray();

    Connection con = olapConnection.getConnection();
    java.sql.Connection cn = null;
    try {
      // Get a JDBC connection
      cn = con.getDataSource().getConnection();

      Statement stmt = cn.createStatement();
      ResultSet rs = stmt.executeQuery(drillThroughSQL);

      // Wire up grid columns and fields with the SQL
      ResultSetMetaData rsmd = rs.getMetaData();
      int cnt = rsmd.getColumnCount();

      // Builds one field and one grid column per SQL column, linked through the zero-based index
      // that serves as both field name and dataIndex.
      for (int i = 0; i < cnt; i++) {
        JSONObject fieldJson = new JSONObject();
        // Field names are zero based integers; columns are wired to the
        // fields by that index.
        fieldJson.put("name", i); //$NON-NLS-1$

        // Set the field type
        switch (rsmd.getColumnType(i + 1)) {
          case Types.BIGINT:
            fieldJson.put("type", "int"); //$NON-NLS-1$ //$NON-NLS-2$
            break;
          case Types.INTEGER:
            fieldJson.put("type", "int"); //$NON-NLS-1$ //$NON-NLS-2$
            break;
          case Types.SMALLINT:
            fieldJson.put("type", "int"); //$NON-NLS-1$ //$NON-NLS-2$
            break;
          case Types.NUMERIC:
            fieldJson.put("type", "float"); //$NON-NLS-1$ //$NON-NLS-2$
            break;
          case Types.FLOAT:
            fieldJson.put("type", "float"); //$NON-NLS-1$ //$NON-NLS-2$
            break;
          case Types.DOUBLE:
            fieldJson.put("type", "float"); //$NON-NLS-1$ //$NON-NLS-2$
            break;
          case Types.DECIMAL:
            fieldJson.put("type", "float"); //$NON-NLS-1$ //$NON-NLS-2$
            break;
          case Types.REAL:
            fieldJson.put("type", "float"); //$NON-NLS-1$ //$NON-NLS-2$
            break;
          default:
            fieldJson.put("type", "string"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        fields.put(fieldJson);

        JSONObject column = new JSONObject();
        column.put("header", rsmd.getColumnLabel(i + 1)); //$NON-NLS-1$

        // Make all the columns sortable
        column.put("sortable", true); //$NON-NLS-1$

        // Fixed column width
        column.put("width", 200); //$NON-NLS-1$

        // Wire the field with the column by using the zero based
        // index field name.
        column.put("dataIndex", i); //$NON-NLS-1$

        columns.put(column);
      }

      // Insert values for the drill through grid
      for (int i = 0; rs.next() && i < maxDrillRows; i++) {
        // Each value is read with getString whatever the column's declared field type.
        JSONArray rowValues = new JSONArray();
        for (int j = 0; j < cnt; j++) {
          rowValues.put(rs.getString(j + 1));
        }
        values.put(rowValues);
      }

      stmt.close();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    } finally {
      if (cn != null) {
        cn.close();
      }
    }

    IPluginResourceLoader resLoader = appContext.getResLoader();
    String html = null;
    try {
      String drillerView = resLoader.getResourceAsString(AnalyzerContentGenerator.class, "views/drill.html"); //$NON-NLS-1$

      // When the cell matches more rows than were fetched, for example 25000 against a limit of
      // 10000, the template shows a localized warning built from both numbers; otherwise the
      // placeholder is blanked.
      if (drillThroughCount > maxDrillRows) {
        drillerView = drillerView.replace("@{drillBean.rowcount}", localizationService.getString("DrillRowCountWarning", //$NON-NLS-1$ //$NON-NLS-2$
            Integer.toString(maxDrillRows), Integer.toString(drillThroughCount)));
      } else {
        drillerView = drillerView.replace("@{drillBean.rowcount}", ""); //$NON-NLS-1$ //$NON-NLS-2$
      }

      // The indexes placeholder becomes colIndex,rowIndex, or colIndex,null when the report has no
      // row contexts, for example 3,null.
      html = drillerView.replace("@{drillBean.indexes}", colIndex + "," + (reportData.getRowContexts() == null ? null : rowIndex)) //$NON-NLS-1$ //$NON-NLS-2$
          .replace("@{drillBean.rowcount}", fields.toString()) //$NON-NLS-1$
          .replace("@{drillBean.fields}", fields.toString()) //$NON-NLS-1$
          .replace("@{drillBean.columns}", columns.toString()) //$NON-NLS-1$
          .replace("@{drillBean.values}", values.toString()) //$NON-NLS-1$
          .replace("@{drillBean.context}", context); //$NON-NLS-1$
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e.toString(), e);

    }

    writeString(out, html);
  }

}
