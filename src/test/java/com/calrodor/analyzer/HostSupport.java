package com.calrodor.analyzer;

import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.content.controller.ReportContentGenerator;

import host.HostServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.pentaho.platform.engine.core.output.SimpleOutputHandler;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;

/** Starts the plug-in once through the host stand-in, as the server does, and runs its routes. */
public final class HostSupport {
  public static final File SOLUTION = new File("stubs/solution");
  private static boolean started;

  private HostSupport() {
  }

  public static synchronized void start() throws Exception {
    if (!started) {
      HostServer.start(SOLUTION, 8080);
      started = true;
    }
    PentahoSessionHolder.setSession(HostServer.getSession());
    // as createContent does before it hands the request to a controller
    AnalyzerLifecycleListener.getInstance().getCVAppContext().setSession(HostServer.getSession());
  }

  public static Map<String, String[]> params(String... keyValues) {
    Map<String, String[]> params = new HashMap<String, String[]>();
    for (int i = 0; i < keyValues.length; i += 2) {
      params.put(keyValues[i], new String[] { keyValues[i + 1] });
    }
    return params;
  }

  /** A request to /content/analyzer + path, through AnalyzerContentGenerator.createContent. */
  public static String serve(String path, String... keyValues) throws Exception {
    start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    HostServer.serve(HostServer.getSession(), path, params(keyValues), out, null, null);
    return out.toString("UTF-8");
  }

  /** The controller that createContent makes for a route under the AJAX prefix (whose path is packed). */
  public static ReportContentGenerator ajax(ByteArrayOutputStream out, String... keyValues) throws Exception {
    start();
    Map<String, Object> values = new HashMap<String, Object>(params(keyValues));
    for (Map.Entry<String, Object> e : values.entrySet()) {
      e.setValue(((String[]) e.getValue())[0]);
    }
    SimpleOutputHandler handler = new SimpleOutputHandler(out, false);
    ReportContentGenerator controller = new ReportContentGenerator(new SimpleParameterProvider(values),
        handler.getOutputContentItem("response", "content", "", "test", "text/html"), out);
    controller.setServerName(HostServer.localRequest("localhost", 8080).getServerName());
    return controller;
  }

  public static String sampleReport() throws Exception {
    return new String(Files.readAllBytes(new File(SOLUTION, "public/Sales by Region.xanalyzer").toPath()), StandardCharsets.UTF_8);
  }

  /** Runs the report (writeReportId) and returns the id that renderReport and the other routes take. */
  public static String runReport(String reportXml, String format) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ajax(out, "reportXML", reportXml, "action", "REFRESH", "format", format).writeReportId();
    return out.toString("UTF-8");
  }
}
