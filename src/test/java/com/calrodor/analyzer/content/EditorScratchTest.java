package com.calrodor.analyzer.content;

import com.calrodor.analyzer.HostSupport;
import com.calrodor.analyzer.content.controller.*;
import host.HostServer;
import java.io.ByteArrayOutputStream;
import org.junit.Test;
import org.pentaho.platform.engine.core.output.SimpleOutputHandler;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;

public class EditorScratchTest {
  static void p(String label, Object s) { System.out.println("==== " + label + "\n" + s); }

  @Test
  public void scratch() throws Exception {
    HostSupport.start();
    for (String path : new String[] { "/templates/chartPropsDlg.html", "/checkPrintAvailable", "/parameters", "/nosuch", "/cccPrint", "/cggPrint" }) {
      try { p(path, HostSupport.serve(path, "vizId", "ccc_bar", "solution", "public", "name", "Sales by Region.xanalyzer", "path", "")); }
      catch (Throwable t) { p(path + " threw", t); t.printStackTrace(System.out); }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    SimpleOutputHandler handler = new SimpleOutputHandler(out, false);
    EditorPageController c = new EditorPageController(new SimpleParameterProvider(new java.util.HashMap<String, Object>(HostSupport.params("catalog", "SampleData", "cube", "Sales"))),
        handler.getOutputContentItem("response", "content", "", "test", "text/html"), out);
    c.setServerPort(8080);
    try { c.writeCubeMetadata(); } catch (Throwable t) { t.printStackTrace(System.out); }
    p("editor", out.toString("UTF-8"));
  }
}
