/*
 * Renders a stored report in the background for a subscription, writing CSV, PDF or spreadsheet
 * output to the content item's stream and setting its MIME type. The constructor wires a
 * ReportController with services inherited from the superclass. execute loads the report from the
 * repository, runs it, fetches the result and picks the writer by format type.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.schema.report.ReportFormatType;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;

import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.repository.IContentItem;

public class BackgroundController extends SubscriptionReportController implements Serializable {

  private static final long serialVersionUID = 8550878032506556086L;
  ReportController renderer = new ReportController();

  public BackgroundController(IParameterProvider requestParams, IContentItem contentItem, OutputStream out) {
    super(requestParams, contentItem, out);
    renderer.setAnalysisAreaManager(analysisAreaManager);
    renderer.setReportRequestService(reportRequestService);
    renderer.setCVAppContext(appContext);
    renderer.setUsageTracker(usageTrackingService);
  }

  public void execute() throws IOException {
    ReportModel reportModel = loadReportFromRepository();
    OlapConnection olapConnection = analysisAreaManager.createOlapConnection(reportModel.getCatalog());

    // The format comes from the report-format-type request parameter and defaults to PDF; a value
    // that is not an exact constant name makes valueOf throw IllegalArgumentException before the
    // report runs.
    ReportFormatType formatType = ReportFormatType.valueOf(parameters.getStringParameter("report-format-type", //$NON-NLS-1$
        ReportFormatType.PDF.name()));
    reportModel.setFormatType(formatType);

    String requestId = renderer.runReport(olapConnection, reportModel, null).getId();
    ReportData reportData = renderer.getReport(requestId, -1, true);

    if (reportData == null) {
      throw new IllegalStateException();
    }

    // Each branch sets the content item's MIME type before writing; any other format writes
    // nothing and leaves the type unset.
    if (formatType.equals(ReportFormatType.CSV)) {
      contentItem.setMimeType("text/csv"); //$NON-NLS-1$

      String encoding = appContext.getProperty("default.csv.encoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
      PrintWriter pw = new PrintWriter(new OutputStreamWriter(out, encoding));
      renderer.renderReportOptions(pw, reportData, false, false);
      pw.flush();
    } else if (formatType.equals(ReportFormatType.PDF)) {
      contentItem.setMimeType("application/pdf"); //$NON-NLS-1$
      renderer.exportReport(out, reportData);
    } else if (formatType.equals(ReportFormatType.EXCEL)) {
      contentItem.setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); //$NON-NLS-1$
      renderer.exportReportData(out, reportData);
    }
  }

  @Override
  String getSubscriptionParamName() {
    return "SUB_ID"; //$NON-NLS-1$
  }

}
