/*
 * Runs the sample saved report end to end as HTML, then renders it by the returned request id and
 * checks for a table with two expected formatted values.
 */
package com.calrodor.analyzer.content;

import static org.junit.Assert.assertTrue;

import com.calrodor.analyzer.HostSupport;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class StartTest {

  @Test
  public void startedPluginRendersTheSavedReportAsAPivotTable() throws Exception {
    // runReport starts the host once if needed and returns the output of writeReportId, which is
    // the id that renderReport takes.
    String id = HostSupport.runReport(HostSupport.sampleReport(), "HTML");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The timeout parameter goes through as the string "30", since HostSupport.ajax passes only
    // string values.
    HostSupport.ajax(out, "requestId", id, "timeout", "30").renderReport();
    String html = out.toString("UTF-8");
    // East 2023 and the grand total of the sample rows
    assertTrue(html, html.contains("<table") && html.contains(">14,033.95<") && html.contains(">39,905.26<"));
  }
}
