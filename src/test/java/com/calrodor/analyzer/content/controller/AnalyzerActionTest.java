/*
 * Runs analyzer reports through HostServer.runAction, the entry used for scheduled runs. A report
 * is given either as a saved .xanalyzer path or as a stream holding its XML. The inputs map
 * carries the output format and any report parameter values. The output goes to a byte buffer, and
 * the returned mime type is checked against the bytes written.
 */
package com.calrodor.analyzer.content.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrodor.analyzer.HostSupport;

import host.HostServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AnalyzerActionTest {

  /**
   * Turns alternating key and value arguments into the inputs map; an odd count makes the last key
   * fail with ArrayIndexOutOfBoundsException.
   */
  private static Map<String, Object> inputs(String... keyValues) {
    Map<String, Object> inputs = new HashMap<String, Object>();
    for (int i = 0; i < keyValues.length; i += 2) {
      inputs.put(keyValues[i], keyValues[i + 1]);
    }
    return inputs;
  }

  @Test
  public void schedulerRunsTheSavedReportInTheSubscribedFormat() throws Exception {
    HostSupport.start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The CSV headings join each column member and measure with "~" (2023~Sales), and the values
    // are left unformatted: 8311.47, with quantities as 30.0.
    String mime = HostServer.runAction("public/Sales by Region.xanalyzer", null, inputs("report-format-type", "CSV"), out);
    String csv = out.toString("UTF-8");
    assertEquals("text/csv", mime);
    assertTrue(csv, csv.startsWith("\"Region\",\"2023~Sales\",\"2023~Quantity\",\"2024~Sales\",\"2024~Quantity\"")
        && csv.contains("\"West\",\"8311.47\",\"30.0\",\"12944.95\",\"38.0\"") && csv.contains("\"East\",\"14033.9"));
  }

  @Test
  public void reportFromAStreamTakesItsParameterAndEachFormat() throws Exception {
    HostSupport.start();
    // Adds a filter on [Region].[Region] that is EQUAL to East and bound to the parameter
    // "region". The input region=West replaces East, so only West rows are written.
    String report = HostSupport.sampleReport().replace("</rowAttributes>", "</rowAttributes><filters><filter formula=\"[Region].[Region]\">"
        + "<predicates><predicate operatorEnum=\"EQUAL\" parameterName=\"region\" ordinal=\"1\"><member formula=\"[Region].[East]\" caption=\"East\"/>"
        + "</predicate></predicates></filter></filters>");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    HostServer.runAction(null, new ByteArrayInputStream(report.getBytes(StandardCharsets.UTF_8)),
        inputs("report-format-type", "CSV", "region", "West"), out);
    String csv = out.toString("UTF-8");
    assertTrue(csv, csv.contains("\"West\",\"8311.47\"") && !csv.contains("East"));

    out.reset();
    String mime = HostServer.runAction("public/Sales by Region.xanalyzer", null, inputs("report-format-type", "EXCEL"), out);
    assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", mime);
    // ISO-8859-1 maps each byte to one char, so the binary output's leading bytes can be compared
    // as text: "PK" for the zip that an xlsx file is.
    assertTrue(out.toString("ISO-8859-1").startsWith("PK"));
    out.reset();
    // With no report-format-type input the action answers with PDF.
    assertEquals("application/pdf", HostServer.runAction("public/Sales by Region.xanalyzer", null, inputs(), out));
    assertTrue(out.toString("ISO-8859-1").startsWith("%PDF"));
  }
}
