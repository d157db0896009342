/*
 * Runs reports through ReportRequestService and renders their results as chart, pivot table, CSV,
 * PDF, Excel or JSON output. A report run returns a client request id; getReport later turns that
 * id back into a service request id to fetch the ReportData the render methods consume.
 * ClientRequestIdResolver translates ids in both directions using the AppContext. The
 * collaborators are injected through setters and must all be set before use, since every method
 * dereferences them without checks. Each render method builds a fresh renderer per call, and a
 * render that completes records the run with the usage tracker.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.ReportRequestService;
import com.calrodor.analyzer.report.format.selection.SelectionUtils;
import com.calrodor.analyzer.report.render.ChartRenderer;
import com.calrodor.analyzer.report.render.CsvTableExporter;
import com.calrodor.analyzer.report.render.ExcelRenderer;
import com.calrodor.analyzer.report.render.GridChart;
import com.calrodor.analyzer.report.render.JsonTableReport;
import com.calrodor.analyzer.report.render.PdfReportRenderer;
import com.calrodor.analyzer.report.render.PivotTableRenderer;
import com.calrodor.analyzer.report.render.RenderStateException;
import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.ChartConfig;
import com.calrodor.analyzer.service.UsageTrackingService;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.ClientRequestIdResolver;
import com.calrodor.analyzer.util.JaxbMarshaller;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.List;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Controller for running reports and rendering their results. Main responsibilities include
 * 
 * - Starting a query
 * - Cancelling a running query
 * - Rendering the results in various formats
 */
public class ReportController implements Serializable {
  
  private static final long serialVersionUID = 4253142002473714506L;

  /** Static Logging */
  private static final Log log = LogFactory.getLog(ReportController.class);

  private AppContext appContext;
  
  private ReportRequestService requestService;

  private AnalysisAreaManager analysisAreaManager;

  private UsageTrackingService usageTracker;
  
  /**
   * Dependency setters are package-private, so wiring happens from within this package;
   * setUsageTracker is the only public one.
   */
  void setCVAppContext(AppContext cVAppContext) {
    this.appContext = cVAppContext;
  }
  
  void setReportRequestService(ReportRequestService requestService) {
    this.requestService = requestService;
  }
  
  void setAnalysisAreaManager(AnalysisAreaManager areaManager) {
    this.analysisAreaManager = areaManager;
  }
  
  /**
   * When there are no measures, only an informational comment is written and the run is not logged
   * as usage. GridChart is chosen when it supports the configured chart type; otherwise
   * ChartRenderer.createInstance picks the renderer.
   */
  public void renderChart(PrintWriter printWriter, final ReportData reportData, final int width, final int height)  throws IOException {
    final ReportModel reportModel = reportData.getModel();
    if (reportData.isNoMeasures()) {
      JaxbMarshaller.writeSuccessComment(printWriter,"infoAddNumberField");
      return;
    }
    
    ChartConfig chartConfig = new ChartConfig(width, height, reportModel.getChartOptions());
    ChartRenderer chartRenderer = null;
    try {
      if (GridChart.supportsChartType(reportModel, chartConfig.chartType)) {
        chartRenderer = new GridChart(reportData, analysisAreaManager, chartConfig);
      } else {
        chartRenderer = ChartRenderer.createInstance(reportData, analysisAreaManager, chartConfig);
      }
    } catch (RenderStateException exception) {
      JaxbMarshaller.writeSuccessComment(printWriter, exception.getMessage());
      return;
    }

    chartRenderer.renderChart(printWriter, true);
    usageTracker.logRunReport(appContext.getSession(), reportData.getModel());
  }
  
  /**
   * Works out which chart elements the click covers, applies that selection to the report model,
   * then renders the chart again so the new selection shows.
   */
  public void renderChartSelection(PrintWriter printWriter, final ReportData reportData, final int width, final int height, Rectangle2D coordinates, int hLevels, int vLevels, String chartType) throws IOException {
    final ReportModel reportModel = reportData.getModel();
    ChartConfig chartConfig = new ChartConfig(width, height, reportModel.getChartOptions());
    ChartRenderer chartRenderer = null;

    // Find selected items
    TreeSet selectableElements;
    // A negative x or y produces an empty, comparator-ordered selection set, so
    // applySelectionClick receives no items from the chart.
    if (coordinates.getX() < 0 || coordinates.getY() < 0) {
      selectableElements = new TreeSet<>(new SelectionUtils.SelectionItemComparator());
    } else if (GridChart.supportsChartType(reportModel, chartConfig.chartType)) {
      // grid charts find their selected items themselves
      GridChart gridChart = new GridChart(reportData, analysisAreaManager, chartConfig);
      selectableElements = gridChart.getSelectionItems(hLevels, vLevels, chartType, coordinates);
    } else {
      // These are non-grid charts
      chartRenderer = ChartRenderer.createInstance(reportData, analysisAreaManager, chartConfig);
      selectableElements = chartRenderer.findSelectedItems(coordinates);
    }
    
    // Caps how many items one click may select, read from the filter.selection.max.count property
    // with a default of 1000.
    final int maxSelectionCount = appContext.getIntProperty("filter.selection.max.count", 1000);
    SelectionUtils.applySelectionClick(reportModel, coordinates, selectableElements, maxSelectionCount);

    // render the chart again with the new selection
    if (GridChart.supportsChartType(reportModel, chartConfig.chartType)) {
      chartRenderer = new GridChart(reportData, analysisAreaManager, chartConfig);
    } else {
      chartRenderer = ChartRenderer.createInstance(reportData, analysisAreaManager, chartConfig);
    }
    chartRenderer.renderChart(printWriter, true);
    usageTracker.logRunReport(appContext.getSession(), reportData.getModel());
  }
  
  public void renderReport(PrintWriter writer, final ReportData reportData) throws IOException {
    final PivotTableRenderer renderer = new PivotTableRenderer(reportData, analysisAreaManager);
    renderer.render(writer);
    usageTracker.logRunReport(appContext.getSession(), reportData.getModel());
  }

  public void renderReportOptions(PrintWriter writer, final ReportData reportData, boolean includeHidden, boolean includeTotals) throws IOException {
    final CsvTableExporter csvRenderer = new CsvTableExporter(reportData, analysisAreaManager);
    csvRenderer.setIncludeHidden(includeHidden);
    csvRenderer.setIncludeTotals(includeTotals);
    csvRenderer.render(writer);
    usageTracker.logRunReport(appContext.getSession(), reportData.getModel());
  }
  
  public void exportReport(OutputStream out, final ReportData reportData) throws IOException {
    final PdfReportRenderer renderer = new PdfReportRenderer(reportData, analysisAreaManager);
    renderer.render(out);
    usageTracker.logRunReport(appContext.getSession(), reportData.getModel());
  }
  
  /**
   * Returns the filter summaries the PDF renderer would print, without rendering anything and
   * without logging usage.
   */
  public List<String> listReportMembers(HttpServletRequest request, final ReportData reportData) throws IOException {
    PdfReportRenderer exportRenderer = new PdfReportRenderer(reportData, analysisAreaManager);
    return exportRenderer.getFilterSummaries();
  }
  
  public void exportReportData(OutputStream out, final ReportData reportData) throws IOException {
    final ExcelRenderer renderer = new ExcelRenderer(reportData, analysisAreaManager);
    renderer.render(out);
    usageTracker.logRunReport(appContext.getSession(), reportData.getModel());
  }

  public void renderReportHtml(PrintWriter writer, final ReportData reportData) throws IOException {
    final JsonTableReport renderer = new JsonTableReport(reportData, analysisAreaManager);
    renderer.render(writer);
    usageTracker.logRunReport(appContext.getSession(), reportData.getModel());
  }
  
  /**
   * An IllegalStateException from the service is reported as a successful cancel, so callers see
   * true. The debug line in the finally block is logged on every path, including when cancel
   * returns false.
   */
  public boolean cancelRequest(String clientRequestId) {
    final String requestId = ClientRequestIdResolver.toRequestId(appContext, clientRequestId);
    try {
      return requestService.cancel(requestId);
    } catch (IllegalStateException e) {
      return true; //Just say it was cancelled
    } finally {
      log.debug("Report request canceled");
    }
  }
  
  public ReportRunResult runReport(OlapConnection connection, ReportModel reportModel, String clientRequestId) {
    // A non-null, non-empty client id first cancels the request running under it, so a new run
    // replaces the previous one for that client id.
    if (clientRequestId != null && !clientRequestId.equals("")) {
      // Cancel running clientRequestId with new report run
      cancelRequest(clientRequestId);
    }
    ReportRunResult r = new ReportRunResult();
    // The service returns its own request id, which is converted to a client id before being
    // returned.
    final String requestId = requestService.runReport(connection, reportModel);
    r.setId(ClientRequestIdResolver.toClientRequestId(appContext, requestId));
    return r;
  }

  /**
   * Same cancel-then-start sequence as runReport, but starts a member fetch with the given slicer
   * and tuple flag.
   */
  public ReportRunResult runReportWithMembers(OlapConnection connection, ReportModel reportModel, String slicer, boolean tupleSlicer, String clientRequestId) {
    if (clientRequestId != null && !clientRequestId.equals("")) {
      // Cancel running clientRequestId with new report run
      cancelRequest(clientRequestId);
    }
    ReportRunResult r = new ReportRunResult();
    final String requestId = requestService.getMembers(connection, reportModel, slicer, tupleSlicer);
    r.setId(ClientRequestIdResolver.toClientRequestId(appContext, requestId));
    return r;
  }
  
  public ReportData getReport(String clientRequestId, int maxRows, boolean valuesAsString) {
    // Get the report
    ReportData reportData = null;
    // Null and the literal string "null" are rejected with an error log, and null is returned. An
    // empty string is not rejected here and is passed to the resolver.
    if(clientRequestId != null && !clientRequestId.equals("null")) {
      final String requestId = ClientRequestIdResolver.toRequestId(appContext, clientRequestId);
      reportData = requestService.get(requestId, maxRows, valuesAsString);
    }
    else {      
      log.error("Invalid clientRequestId: "+clientRequestId);
    }
     return reportData;
  }
  
  public void setUsageTracker(UsageTrackingService tracker) {
    usageTracker = tracker;
  }
  
}
