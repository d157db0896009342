/*
 * Checks the administrator pages of the analyzer host: the MDX console's table output, the help
 * page's query log, the thread pool figures and the refusal of a session that is not an
 * administrator. The MDX console is reached through HostSupport.serve. Help and thread pool info
 * are written by building DiagnosticsContent over a byte buffer and calling its writer directly.
 * The denial test places a second session in the shared app context, so its finally block calls
 * HostSupport.start again, as the test also does at its start.
 */
package com.calrodor.analyzer.content.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calrodor.analyzer.HostSupport;
import com.calrodor.analyzer.content.AnalyzerLifecycleListener;

import host.HostServer;

import java.io.ByteArrayOutputStream;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Test;
import org.pentaho.platform.engine.core.output.SimpleOutputHandler;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.StandaloneSession;
import org.springframework.security.AccessDeniedException;

public class AdminPagesTest {
  /**
   * The exact message that both the served error page and each thrown AccessDeniedException must
   * carry.
   */
  private static final String DENIED = "Only an administrator may do this.";

  /** The controller that createContent makes for the admin routes whose paths are packed (help, thread pool info). */
  private static DiagnosticsContent admin(ByteArrayOutputStream out) throws Exception {
    // The "response" content item, with mime type text/html, writes into out, which is also passed
    // to the controller, so each writer's output can be read back from out.
    SimpleOutputHandler handler = new SimpleOutputHandler(out, false);
    return new DiagnosticsContent(new SimpleParameterProvider(), handler.getOutputContentItem("response", "content", "", "test", "text/html"), out);
  }

  /** The text of the error page that createContent writes (the HTML-encoded stack trace). */
  private static String text(String html) {
    // unescapeHtml turns entities such as &nbsp; into U+00A0, which is then mapped to a plain
    // space so assertions can use ordinary text; "Syntax&nbsp;error" becomes "Syntax error".
    return StringEscapeUtils.unescapeHtml(html).replace('\u00a0', ' ');
  }

  @Test
  public void mdxConsoleWritesTheAxesAndCellsOfTheQuery() throws Exception {
    // Two years crossed with two measures give two column heading rows, so the corner slicer cell
    // spans rowspan 2 and each year heading spans colspan 2, one column per measure.
    String html = HostSupport.serve("/admin/mdx", "catalog", "SampleData", "mdx",
        "select CrossJoin({[Time].[Year].Members}, {[Measures].[Sales], [Measures].[Quantity]}) on columns,"
        + " {[Region].[Region].Members} on rows from [Sales]");
    assertTrue(html, html.contains("<td nowrap class='slicer' rowspan='2' colspan='1'>&nbsp;</td>"
        + "<td class='columnheading' colspan='2'><div>[Time].[2023]</div></td>"
        + "<td class='columnheading' colspan='2'><div>[Time].[2024]</div></td></tr>"));
    // East: 2023 sales and quantity, then 2024; the row total of East is 18,648.84
    assertTrue(html, html.contains("<td nowrap class='subTotal'>[Region].[East]</td><td class='cells'><div>14,033.95</div></td>"
        + "<td class='cells'><div>39</div></td><td class='cells'><div>4,614.89</div></td>"));
    // Filter(..., 1 = 0) keeps no region, so the columns axis is empty; the page must still write
    // a row heading for each year.
    String none = HostSupport.serve("/admin/mdx", "catalog", "SampleData", "mdx",
        "select Filter({[Region].[Region].Members}, 1 = 0) on columns, {[Time].[Year].Members} on rows from [Sales]");
    assertTrue(none, none.contains("<td nowrap class='subTotal'>[Time].[2023]</td>"));
    // A malformed statement gives the error page, not a table; text() decodes it so the parser's
    // line and column message can be matched as plain text.
    String bad = text(HostSupport.serve("/admin/mdx", "catalog", "SampleData", "mdx", "selec foo"));
    assertTrue(bad, bad.contains("Syntax error: unexpected 'selec' at line 1, column 1."));
  }

  @Test
  public void helpPageShowsTheQueryLogOfTheLastReport() throws Exception {
    // The report is run and then rendered through the AJAX renderReport, so the query log that the
    // help page reads holds this report's MDX before writeHelp runs.
    String id = HostSupport.runReport(HostSupport.sampleReport(), "HTML");
    HostSupport.ajax(new ByteArrayOutputStream(), "requestId", id, "timeout", "30").renderReport();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    admin(out).writeHelp();
    // The check on "Message">null< requires each log entry shown to carry a message text.
    String html = out.toString("UTF-8");
    // the MDX of the report as it was run and as it was rendered (the renderer logs the request's MDX)
    assertTrue(html, html.contains("<title>Last Analyzer Query Log</title>") && html.contains("From [Sales]")
        && !html.contains("\"Message\">null<"));
  }

  @Test
  public void threadPoolInfoShowsTheFiguresOfTheReportRequestService() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // No report needs to run first: the figures come from the report request service's settings.
    admin(out).writeThreadPoolInfo();
    String html = out.toString("UTF-8");
    // beans.xml: queue 100, core 10, max 20, keep-alive 60 s, results expire after 300 s, cleanup every 60 s
    for (String row : new String[] { "corePoolSize</td><td>10<", "maximumPoolSize</td><td>20<", "keepAliveTimeSec</td><td>60<",
        "resultExpireTimeSec</td><td>300<", "resultCleanupTimeSec</td><td>60<", "queueRemainingCapacity</td><td>100<" }) {
      // Each row is matched with "<td>" in front and "<" behind, so "<td>corePoolSize</td><td>10<"
      // matches the name cell and its value cell, and the trailing "<" keeps 10 from also matching
      // 100.
      assertTrue(html, html.contains("<td>" + row));
    }
  }

  @Test
  public void aSessionWithoutTheAdminRoleIsDenied() throws Exception {
    HostSupport.start();
    // joe is a session other than the host's usual one; each route below must refuse it with
    // DENIED.
    StandaloneSession joe = new StandaloneSession("joe", "Authenticated");
    try {
      ByteArrayOutputStream mdx = new ByteArrayOutputStream();
      // joe's session is handed straight to HostServer.serve; the page must name the
      // AccessDeniedException and hold no pivotTable, so no query result is rendered for joe.
      HostServer.serve(joe, "/admin/mdx", HostSupport.params("catalog", "SampleData", "mdx", "select from [Sales]"), mdx, null, null);
      String html = text(mdx.toString("UTF-8"));
      assertTrue(html, html.contains("AccessDeniedException: " + DENIED) && !html.contains("pivotTable"));
      // The session in the CV app context is the one that DiagnosticsContent's construction meets,
      // so joe is set before admin() builds the controller and the refusal is thrown from admin().
      AnalyzerLifecycleListener.getInstance().getCVAppContext().setSession(joe);
      try {
        admin(new ByteArrayOutputStream());
        fail("help and thread pool info need an administrator");
      } catch (AccessDeniedException e) {
        assertEquals(DENIED, e.getMessage());
      }
      ReportContentGenerator ajax = HostSupport.ajax(new ByteArrayOutputStream(), "catalog", "SampleData");
      // joe is set again after HostSupport.ajax has built the generator, so the refusal checked
      // below comes from clearCache itself.
      AnalyzerLifecycleListener.getInstance().getCVAppContext().setSession(joe);
      try {
        ajax.clearCache();
        fail("clearCache needs an administrator");
      } catch (AccessDeniedException e) {
        assertEquals(DENIED, e.getMessage());
      }
    } finally {
      // The host is set up again whatever the assertions did, so the tests that follow do not
      // start from joe's session.
      HostSupport.start();
    }
  }
}
