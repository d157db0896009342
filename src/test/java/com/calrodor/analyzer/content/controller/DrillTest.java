/*
 * Tests the drill-through routes, which list the fact rows behind one cell of the sample pivot
 * table. /drill renders an HTML page that holds the rows as a JSON array inside a script.
 * /drill/getReportDrillCSV writes them as CSV for a report already run under a request id. Both
 * results are sorted before they are compared with EAST_2023, so row order does not matter.
 */
package com.calrodor.analyzer.content.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrodor.analyzer.HostSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class DrillTest {
  /** The sample rows of East in 2023 (Region, City, Year, Quarter, Month, Line, Product, Sales, Quantity). */
  private static final List<String> EAST_2023 = sorted(Arrays.asList(
      "East,Boston,2023,Q1,1,Bikes,Mountain Bike,2700.00,6", "East,New York,2023,Q1,2,Accessories,Lock,59.97,3",
      "East,Boston,2023,Q3,7,Bikes,Road Bike,1240.00,2", "East,New York,2023,Q3,8,Bikes,Mountain Bike,4050.00,9",
      "East,Boston,2023,Q1,3,Accessories,Helmet,45.50,1", "East,New York,2023,Q2,6,Bikes,Road Bike,5580.00,9",
      "East,Boston,2023,Q1,1,Accessories,Lock,39.98,2", "East,New York,2023,Q2,4,Accessories,Helmet,318.50,7"));

  /**
   * Sorts a copy, so the caller's list keeps its order and both sides of a comparison can be
   * sorted the same way.
   */
  private static List<String> sorted(List<String> rows) {
    List<String> list = new ArrayList<String>(rows);
    Collections.sort(list);
    return list;
  }

  @Test
  public void drillPageListsTheSampleRowsBehindTheCell() throws Exception {
    // drill(0,0) is the link the pivot table puts on East / 2023 / Sales (14,033.95)
    String html = HostSupport.serve("/drill", "reportXML", HostSupport.sampleReport(), "colIndex", "0", "rowIndex", "0");
    assertTrue(html, html.contains("<p>Year: 2023 - Region: East - </p>"));
    // The 8 skips the text "values: ", so the substring runs from the opening bracket of the array
    // up to " };".
    int start = html.indexOf("values: ") + 8;
    JSONArray values = new JSONArray(html.substring(start, html.indexOf(" };", start)));
    List<String> rows = new ArrayList<String>();
    for (int i = 0; i < values.length(); i++) {
      // join(",") writes text values in JSON quotes; removing the quotes gives each row in the
      // form used by EAST_2023, e.g. "East","Boston" becomes East,Boston.
      rows.add(values.getJSONArray(i).join(",").replace("\"", ""));
    }
    assertEquals(EAST_2023, sorted(rows));
    // the grand total cell cannot drill: no SQL, and the error page says so
    html = HostSupport.serve("/drill", "reportXML", HostSupport.sampleReport(), "colIndex", "4", "rowIndex", "2");
    assertTrue(html, !html.contains("var drill") && html.contains("RuntimeException"));
  }

  @Test
  public void drillCsvWritesTheSampleRowsBehindTheCell() throws Exception {
    String id = HostSupport.runReport(HostSupport.sampleReport(), "HTML");
    String csv = HostSupport.serve("/drill/getReportDrillCSV", "requestId", id, "colIndex", "0", "rowIndex", "0");
    // Quotes are removed and lines are split on CRLF or LF, so the header and each row compare as
    // plain comma-joined text.
    List<String> lines = new ArrayList<String>(Arrays.asList(csv.replace("\"", "").split("\r?\n")));
    assertEquals("Region,City,Year,Quarter,Month,Line,Product,Sales,Quantity", lines.remove(0));
    assertEquals(EAST_2023, sorted(lines));
  }
}
