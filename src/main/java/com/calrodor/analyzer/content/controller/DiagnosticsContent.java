/*
 * Runs ad hoc MDX against a catalog and renders the result as a plain HTML pivot table, and also
 * reports the state of the report request thread pool and the query log for administrators. The
 * constructor rejects non-administrators, so none of the write methods can be reached without that
 * check passing first. writeMdxResult serves two steps: without an mdx parameter it writes an
 * entry form that posts back with the catalog, and with one it parses, executes and renders the
 * query. All output goes through writeString to the inherited output stream.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.report.ReportRequestService;
import com.calrodor.analyzer.report.QueryLog;
import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.util.TextEscaper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import mondrian.olap.Member;
import mondrian.olap.Position;
import mondrian.olap.Query;
import mondrian.olap.Result;
import mondrian.olap.Util;

import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.repository.IContentItem;
import org.pentaho.platform.engine.security.SecurityHelper;
import org.springframework.security.AccessDeniedException;

public class DiagnosticsContent extends ReportContentController implements Serializable{

  private static final long serialVersionUID = 355749759013035303L;

  /**
   * The administrator check runs right after the superclass constructor, so appContext and
   * localizationService are already set up. A failed check throws AccessDeniedException before any
   * object is handed out.
   */
  public DiagnosticsContent(IParameterProvider pathProvider, IContentItem contentItem, OutputStream out) {
    super(pathProvider, contentItem, out);
    if (!SecurityHelper.isPentahoAdministrator(appContext.getSession())) {
      throw new AccessDeniedException(localizationService.getString("AccessDeniedAdministrator"));
    }
  }
  
  /**
   * Sends the HTML returned by QueryLog.getLogHtml straight to the output, with no surrounding
   * markup.
   */
  public void writeHelp() throws IOException {
    writeString(this.out, QueryLog.getLogHtml());
  }
  
  /**
   * Writes one table row per ReportRequestService statistic as name, current value and
   * description, reading each value with its own getter call. Rows whose description cell is empty
   * carry no explanation.
   */
  public void writeThreadPoolInfo() throws IOException {
    ReportRequestService reportRequestService = AnalyzerLifecycleListener.getInstance().getReportRequestService();
    writeString(this.out, "Pentaho Analyzer Report Request Thread Pool Information<br><br>");
    writeString(this.out, "<table border=\"1\">");
    writeString(this.out, "<tr><td>activeCount</td><td>" + reportRequestService.getActiveCount() + "</td><td># of requests that are actively running in Mondrian</td></tr>");
    writeString(this.out, "<tr><td>corePoolSize</td><td>" + reportRequestService.getCorePoolSize() + "</td><td>Core number of threads in pool</td></tr>");
    writeString(this.out, "<tr><td>largestPoolSize</td><td>" + reportRequestService.getLargestPoolSize() + "</td><td></td></tr>");
    writeString(this.out, "<tr><td>maximumPoolSize</td><td>" + reportRequestService.getMaximumPoolSize() + "</td><td>Maximum number of threads in pool</td></tr>");
    writeString(this.out, "<tr><td>keepAliveTimeSec</td><td>" + reportRequestService.getKeepAliveTimeSec() + "</td><td>Worker threads idle for this number of seconds are released</td></tr>");
    writeString(this.out, "<tr><td>resultExpireTimeSec</td><td>" + reportRequestService.getResultExpireSec() + "</td><td>Results completed for over this amount of time are expired</td></tr>");
    writeString(this.out, "<tr><td>resultCleanupTimeSec</td><td>" + reportRequestService.getResultCleanupSec() + "</td><td>When a new request is submitted, if clean up interval has elapsed, then perform clean up of expired results</td></tr>");
    writeString(this.out, "<tr><td>poolSize</td><td>" + reportRequestService.getPoolSize() + "</td><td></td></tr>");
    writeString(this.out, "<tr><td>taskCount</td><td>" + reportRequestService.getTaskCount() + "</td><td># of request that have been processed</td></tr>");
    writeString(this.out, "<tr><td>queueSize</td><td>" + reportRequestService.getQueueSize() + "</td><td># of requests that are queued up to run</td></tr>");
    writeString(this.out, "<tr><td>queueRemainingCapacity</td><td>" + reportRequestService.getQueueRemainingCapacity() + "</td><td></td></tr>");
    writeString(this.out, "<tr><td>futuresMapSize</td><td>" + reportRequestService.getFuturesMapSize() + "</td><td>Size of request ID to future task map</td></tr>");
    writeString(this.out, "</table>");
  }
  
  /**
   * Requires a catalog parameter; the mdx parameter chooses between writing the entry form and
   * executing the query.
   */
  public void writeMdxResult() throws IOException {
    
    String mdxString = this.parameters.getStringParameter("mdx", null);
    String catalog = this.parameters.getStringParameter("catalog", null);

    // A missing catalog is an IllegalStateException even when only the form is wanted, because the
    // form embeds the catalog in a hidden field and in the clear-cache link.
    if (catalog == null) {
      throw new IllegalStateException("No catalog specified in request");
    }
    if (mdxString == null) {
      // The catalog is attribute-encoded once and reused in both the link URL and the hidden input
      // value.
      String escapedCatalog = TextEscaper.encodeAttribute(catalog);
      writeString(this.out, "<a href='log' target='_blank'>Open Log</a> | <a href='../ajax/clearCache?catalog=" + escapedCatalog + "' target='_blank'>Clear Cache</a>");
      writeString(this.out, "<form action='mdx' method='post' target='_blank'>");
      writeString(this.out, "<input type='hidden' name='catalog' value='" + escapedCatalog + "'/>");
      writeString(this.out, "<textarea name='mdx' rows='20' cols='100'></textarea>");
      writeString(this.out, "<br><input type='submit' value='Execute MDX' />");
      writeString(this.out, "</form>");
    } else {
      OlapConnection olapConnection = analysisAreaManager.createOlapConnection(catalog);
      // The query log is started for the current session before the query is parsed and executed.
      QueryLog.startLog(appContext.getSession());
      Query query = olapConnection.getConnection().parseQuery(mdxString);
      Result result = olapConnection.getConnection().execute(query);
      
      StringBuffer pivotTable = new StringBuffer();
      pivotTable.append("<div id='pivotTable'><table border='1'>");
      pivotTable.append(Util.nl);
      
      // Axis 0 is always read as columns. Axis 1, when present, is read as rows, and
      // rowAxisPositions stays null for a single-axis result. Every later use of it is guarded by
      // numAxis.
      List<Position> columnAxisPositions = result.getAxes()[0].getPositions();
      List<Position> rowAxisPositions = null;
      int columnDepth;
      int numAxis = 1;
      if (result.getAxes().length > 1) {
        numAxis = 2;
        rowAxisPositions = result.getAxes()[1].getPositions();
      }
     
      // Header depth is taken from the first position. An empty column axis has no header rows.
      columnDepth = columnAxisPositions.isEmpty() ? 0 : columnAxisPositions.get(0).size();
      
      int rowDepth = 0;
      
      if (numAxis == 2) {
        // Row header width is the member count of the first row position, or 0 when the row axis
        // is empty.
        rowDepth = rowAxisPositions.isEmpty() ? 0 : rowAxisPositions.get(0).size();
      }

      // Do column headers
      for (int columnHeaderIndex = 0; columnHeaderIndex < columnDepth; columnHeaderIndex++) {
        pivotTable.append("<tr class='columnHeaders'>");
        
        // With two axes, the first header row starts with a blank corner cell spanning all header
        // rows and all row-header columns, so the data columns line up under the headers. If the
        // column axis is empty, the loop never runs and no corner cell is written.
        if (columnHeaderIndex == 0 && numAxis > 1) {
          pivotTable.append("<td nowrap class='slicer' rowspan='" + columnDepth + "' colspan='" + rowDepth + "'>");
          pivotTable.append("&nbsp;</td>");
        }

        for (int columnAxisIndex = 0; columnAxisIndex < columnAxisPositions.size(); columnAxisIndex++) {
          Member currentMember = columnAxisPositions.get(columnAxisIndex).get(columnHeaderIndex);
          int colspan = 1;
          
          // calculate colspan
          while ((columnAxisIndex + 1) < columnAxisPositions.size() && columnAxisPositions.get(columnAxisIndex + 1).get(columnHeaderIndex) == currentMember) {
            columnAxisIndex++;
            colspan++;
          }
          
          // Member unique names are HTML-escaped before they are placed in the cell.
          pivotTable.append("<td class='columnheading' colspan='" + colspan + "'><div>" + TextEscaper.escapeHtmlAsText(currentMember.getUniqueName()) + "</div></td>");
        }

        pivotTable.append("</tr>");
        pivotTable.append(Util.nl);
      }

      if (numAxis > 1) {

        for (int rowAxisIndex = 0; rowAxisIndex < rowAxisPositions.size(); rowAxisIndex++) {
          pivotTable.append("<tr class='rowHeaders'>");
          
          // Each row starts with one cell per member of its row position, without merging, and
          // then one data cell per column position.
          for (Iterator<Member> columnIterator = rowAxisPositions.get(rowAxisIndex).iterator(); columnIterator.hasNext();) {
            Member rowMember = (Member) columnIterator.next();
            pivotTable.append("<td nowrap class='subTotal'>" + TextEscaper.escapeHtmlAsText(rowMember.getUniqueName()) + "</td>");
          }
          
          for (int columnAxisIndex = 0; columnAxisIndex < columnAxisPositions.size(); columnAxisIndex++) {
            pivotTable.append("<td class='cells'><div>");
            // Cell coordinates are ordered by axis, so the column index comes first and the row
            // index second.
            pivotTable.append(TextEscaper.escapeHtmlAsText(result.getCell(new int[] {columnAxisIndex, rowAxisIndex}).getFormattedValue()));
            pivotTable.append("</div></td>");
          }

          pivotTable.append("</tr>");
          pivotTable.append(Util.nl);
        }

      } else {
        // A single-axis result becomes one table row of cells indexed only by column position. An
        // empty column axis yields an empty row.
        pivotTable.append("<tr>");

        for (int columnAxisIndex = 0; columnAxisIndex < columnAxisPositions.size(); columnAxisIndex++) {
          pivotTable.append("<td class='cells'><div>");
          pivotTable.append(TextEscaper.escapeHtmlAsText(result.getCell(new int[] {columnAxisIndex}).getFormattedValue()));
          pivotTable.append("</div></td>");
        }
        
        pivotTable.append("</tr>");
        pivotTable.append(Util.nl);
      }
      pivotTable.append("</table></div>");
      pivotTable.append(Util.nl);
      // The whole table is built in memory and written with a single call after all cells are
      // formatted.
      writeString(this.out, pivotTable.toString());
    }
    
  }
 
}
