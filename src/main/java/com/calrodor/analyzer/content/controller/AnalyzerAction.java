/*
 * Runs a saved analyzer report as a platform action and streams it as CSV, PDF or a spreadsheet.
 * The platform supplies inputs, an input stream or a file path, and an output stream through the
 * setters. execute then loads and parses the report XML, applies matching inputs as report
 * parameters and runs the report through a ReportController wired to the lifecycle listener's
 * services. It writes the result in the chosen format, so the setters must be called before
 * execute; setInputs also selects the format.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.report.AttributeInfo;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.schema.report.ReportFormatType;
import com.calrodor.analyzer.schema.report.ReportRecord;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.ReportService;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.JaxbMarshaller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.pentaho.platform.api.engine.IAcceptsRuntimeInputs;
import org.pentaho.platform.api.engine.IActionSequenceResource;
import org.pentaho.platform.api.engine.IStreamingPojo;
import org.pentaho.platform.api.repository.ISolutionRepository;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class AnalyzerAction implements IAcceptsRuntimeInputs, IStreamingPojo {

  public static final String PDF_MIME_TYPE = "application/pdf"; //$NON-NLS-1$
  public static final String EXCEL_MIME_TYPE = "application/vnd.ms-excel"; //$NON-NLS-1$
  public static final String XLSX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"; //$NON-NLS-1$
  public static final String CSV_MIME_TYPE = "text/csv"; //$NON-NLS-1$
  /**
   * Input key read by setInputs; its value must be the exact name of a ReportFormatType constant,
   * such as PDF or CSV.
   */
  protected final String REPORT_FORMAT_PARAM = "report-format-type"; //$NON-NLS-1$

  InputStream inputStream;
  OutputStream outputStream;

  ReportController renderer;
  AppContext appContext = AnalyzerLifecycleListener.getInstance().getCVAppContext();
  ReportService reportParameterHelper = AnalyzerLifecycleListener.getInstance().getReportManager();

  Map<String, Object> inputs = new HashMap<String, Object>();
  /**
   * Stays PDF until setInputs or setFormatName selects another format.
   */
  ReportFormatType formatType = ReportFormatType.PDF;
  String filePath;

  public AnalyzerAction() {
    this.renderer = new ReportController();
    this.renderer.setAnalysisAreaManager(AnalyzerLifecycleListener.getInstance().getAnalysisAreaManager());
    this.renderer.setReportRequestService(AnalyzerLifecycleListener.getInstance().getReportRequestService());
    // Binds the current platform session to the app context before the controller receives it;
    // loadReportDefinition later reads the session back from it to reach the solution repository.
    appContext.setSession(PentahoSessionHolder.getSession());
    this.renderer.setCVAppContext(appContext);
    this.renderer.setUsageTracker(AnalyzerLifecycleListener.getInstance().getUsageTrackingService());
  }

  public void execute() throws Exception {
    AnalysisAreaManager formatter = AnalyzerLifecycleListener.getInstance().getAnalysisAreaManager();
    ReportModel reportModel = loadReportDefinition();
    OlapConnection olapConnection = formatter.createOlapConnection(reportModel.getCatalog());

    reportModel.setFormatType(formatType);

    // The report is run first and its result is fetched by the returned request id; a null result
    // stops the export with IllegalStateException before anything is written.
    String requestId = renderer.runReport(olapConnection, reportModel, null).getId();
    ReportData reportData = renderer.getReport(requestId, -1, true);

    if (reportData == null) {
      throw new IllegalStateException();
    }

    // Any format other than CSV, PDF or EXCEL, such as HTML, writes nothing to the output stream.
    if (formatType.equals(ReportFormatType.CSV)) {

      String encoding = appContext.getProperty("default.csv.encoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
      // The CSV encoding comes from the default.csv.encoding property and falls back to UTF-8; the
      // writer is flushed but not closed, so the output stream stays open.
      PrintWriter pw = new PrintWriter(new OutputStreamWriter(outputStream, encoding));
      renderer.renderReportOptions(pw, reportData, false, false);
      pw.flush();
    } else if (formatType.equals(ReportFormatType.PDF)) {
      renderer.exportReport(outputStream, reportData);
    } else if (formatType.equals(ReportFormatType.EXCEL)) {
      renderer.exportReportData(outputStream, reportData);
    }
  }

  protected ReportModel loadReportDefinition() {
    String reportDefXml = null;

    try {
      // An input stream takes precedence over a file path, and a read failure from either is
      // rethrown unchecked.
      if (inputStream != null) {
        // read the stream
        reportDefXml = readStreamAsString(inputStream);
      } else if (filePath != null) {
        // It's a path
        ISolutionRepository solutionRepository = PentahoSystem.get(ISolutionRepository.class, appContext.getSession());
        reportDefXml = solutionRepository.getResourceAsString(filePath, 1);
      }
    } catch (Exception e) {
      throw new RuntimeException(e.toString(), e);
    }

    ReportModel reportModel = null;
    Object reportRecord = null;
    try {
      reportRecord = JaxbMarshaller.reportRecordMarshaller().unmarshalString(reportDefXml);
      reportModel = new ReportModel((ReportRecord) reportRecord);
    } catch (JAXBException e) {
      throw new RuntimeException(e);
    }

    // Parameters can only be set once the model exists, because applyInputs walks the model's own
    // parameter definitions.
    applyInputs(reportModel);

    return reportModel;
  }

  private void applyInputs(ReportModel report) {
    // Only inputs whose name matches a report parameter definition are applied; other inputs are
    // ignored, and a null value leaves that parameter untouched. Values become a String array: an
    // array passes as is, a String becomes one element, and any other object uses toString, so
    // Integer 5 becomes a single element "5".
    for (AttributeInfo attributeInfo : report.getParameterDefinitions().values()) {
      Object obj = inputs.get(attributeInfo.getName());
      if (obj == null) {
        continue;
      }
      String values[];
      if (obj instanceof String[]) {
        values = (String[]) obj;
      } else if (obj instanceof String) {
        values = new String[] {(String) obj };
      } else {
        values = new String[] {obj.toString() };
      }
      reportParameterHelper.setReportParameter(report, attributeInfo, values);
    }
  }

  /**
   * Reads a UTF-8 encoded stream as a string and closes the stream.
   */
  public String readStreamAsString(InputStream inputStream) throws IOException {

    if (inputStream != null) {
      StringBuilder out = new StringBuilder();

      try {
        BufferedReader bis;

        bis = new BufferedReader(new InputStreamReader(inputStream, "UTF-8")); //$NON-NLS-1$

        String line;
        // Every line, including the last, gets a trailing newline, so input without a final
        // newline gains one and CRLF endings become LF.
        while ((line = bis.readLine()) != null) {
          out.append(line).append("\n"); //$NON-NLS-1$
        }
      } finally {
        inputStream.close();
      }
      return out.toString();
    }
    return ""; //$NON-NLS-1$
  }

  public void setInputs(Map<String, Object> inputs) {
    // Inputs merge into the existing map, so repeated calls accumulate keys. The format is re-read
    // on each call, and a format value that is not a String throws ClassCastException.
    this.inputs.putAll(inputs);
    setFormatName((String) this.inputs.get(REPORT_FORMAT_PARAM));
  }

  public void setInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setFilePathFromResource(IActionSequenceResource resource) {
    this.filePath = resource.getAddress();
  }

  public void setOutputStream(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  /**
   * Returns null for formats other than PDF, CSV and EXCEL; EXCEL maps to the XLSX type, not to
   * EXCEL_MIME_TYPE.
   */
  public String getMimeType() {
    String mimeType = null;
    if (formatType == ReportFormatType.PDF) {
      mimeType = PDF_MIME_TYPE;
    } else if (formatType == ReportFormatType.CSV) {
      mimeType = CSV_MIME_TYPE;
    } else if (formatType == ReportFormatType.EXCEL) {
      mimeType = XLSX_MIME_TYPE;
    }
    return mimeType;
  }

  public String getFormatName() {
    return formatType.name();
  }

  public void setFormatName(String formatName) {
    // The name must match a constant exactly. An unknown name is swallowed and keeps the current
    // format, so pdf leaves an earlier CSV setting in place; null resets the format to PDF.
    if (formatName != null) {
      try {
        formatType = ReportFormatType.valueOf(formatName);
      } catch (Exception e) {
      }
    } else {
      formatType = ReportFormatType.PDF;
    }
  }

}
