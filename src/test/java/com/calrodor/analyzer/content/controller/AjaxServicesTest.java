/*
 * Drives the AJAX routes of ReportContentGenerator against the sample catalog, which lives in an
 * in-memory H2 database. Each test builds a generator through HostSupport.ajax from request
 * parameters, calls one route method and reads that method's output from a byte buffer. Two-step
 * routes first submit a report and write its request id, then fetch the result by that id with a
 * timeout. The tests also touch shared state: a row in the H2 sales table, the lock that report
 * tasks take first, and the Mondrian catalog cache region, the first two being restored by finally
 * or synchronized blocks.
 */
package com.calrodor.analyzer.content.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calrodor.analyzer.HostSupport;
import com.calrodor.analyzer.content.AnalyzerLifecycleListener;

import com.calrodor.analyzer.report.QueryLog;

import host.HostServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;
import org.pentaho.platform.api.engine.ICacheManager;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.plugin.action.mondrian.catalog.MondrianCatalogHelper;

/** Member lists, validation, parsing, cancel, cache, metadata lookup and errors of the AJAX routes. */
public class AjaxServicesTest {

  /**
   * The first request posts the sample report with action MEMBERS and writes only the new request
   * id; the second waits up to 30 for that request and writes the members as JSON. An absent
   * search is sent as "". The regex collapses each member object to its caption, so
   * {"values":[{"formula":"[Region].[Boston]","caption":"Boston"}]} becomes {"values":[Boston]}.
   */
  private static String members(String attribute, String... search) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    HostSupport.ajax(out, "reportXML", HostSupport.sampleReport(), "action", "MEMBERS", "attribute", attribute, "search",
        search.length > 0 ? search[0] : "").writeReportId();
    String id = out.toString("UTF-8");
    out = new ByteArrayOutputStream();
    HostSupport.ajax(out, "requestId", id, "timeout", "30").writeMembers();
    return out.toString("UTF-8").replaceAll("\\{\"formula\":\"[^\"]*\",\"caption\":\"([^\"]*)\"\\}", "$1");
  }

  @Test
  public void listsFilterMembersSortedWithTheNullMemberCaptioned() throws Exception {
    // The URL names the host's sample catalog database, so rows changed here are the rows the
    // engine reads; DB_CLOSE_DELAY=-1 keeps that in-memory database alive after this connection
    // closes.
    try (Connection db = DriverManager.getConnection("jdbc:h2:mem:" + HostServer.SAMPLE_CATALOG + ";DB_CLOSE_DELAY=-1");
        Statement sql = db.createStatement()) {
      // one sale without a city: the engine's "#null" member under West
      sql.execute("ALTER TABLE SALES_FACT ALTER COLUMN CITY SET NULL");
      sql.execute("INSERT INTO SALES_FACT VALUES ('West', NULL, 2024, 'Q4', 12, 'Bikes', 'Road Bike', 'Blue', 10.00, 1)");
      try {
        // The NULL city shows as "(null)" and counts toward the 5. The expected list puts it after
        // New York, not first where its parenthesis would sort as plain text.
        assertEquals("{\"values\":[Boston,New York,(null),San Francisco,Seattle],\"count\":5}", members("[Region].[City]"));
      } finally {
        // The database outlives this test, so the extra row and the nullable column are undone
        // here; other tests read the sample sums.
        sql.execute("DELETE FROM SALES_FACT WHERE CITY IS NULL");
        sql.execute("ALTER TABLE SALES_FACT ALTER COLUMN CITY SET NOT NULL");
      }
    }
    // Search "o" keeps products whose caption holds an "o": Lock, Mountain Bike and Road Bike.
    assertEquals("{\"values\":[Lock,Mountain Bike,Road Bike],\"count\":3}", members("[Product].[Product]", "o"));
  }

  @Test
  public void validatesACalculatedMeasure() throws Exception {
    String xml = ReportRoutesTest.report("PIVOT", ReportRoutesTest.BIKES_BY_CITY);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    HostSupport.ajax(out, "reportXML", xml, "measureId", "[MEASURE:avg]").validateCalculatedMeasure();
    // Success comes back as a message element of type SUCCESS, not as an empty answer.
    assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("type=\"SUCCESS\" id=\"CalculatedMeasureValidationSuccess\""));
    out.reset();
    // Doubling the slash breaks the formula of [MEASURE:avg]; validation answers an ERROR message
    // with the parser's position instead of throwing.
    HostSupport.ajax(out, "reportXML", xml.replace("/ [MEASURE:q]", "/ / [MEASURE:q]"), "measureId", "[MEASURE:avg]").validateCalculatedMeasure();
    assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("type=\"ERROR\" id=\"CalculatedMeasureValidationError\"")
        && out.toString("UTF-8").contains("<details>Invalid formula: Syntax error: unexpected '/' at line 1, column 22.</details>"));
  }

  @Test
  public void parsesAReportWithoutRunningIt() throws Exception {
    // Replacing [Quantity] with [Nope] names a measure that the cube's field help lacks, so
    // parsing the definition already fails, with the details shown below.
    assertTrue(HostSupport.serve("/ajax/parseReport", "reportXML", HostSupport.sampleReport()).contains("id=\"ParseReportSuccess\""));
    String error = HostSupport.serve("/ajax/parseReport", "reportXML", HostSupport.sampleReport().replace("[Quantity]", "[Nope]"));
    assertTrue(error, error.contains("<details>Invalid report definition. Details: Unable to find field help for [Measures].[Nope]</details>"));
  }

  @Test
  public void cancelsARequestAndClearsTheCache() throws Exception {
    // The report task starts by taking the query log's lock; holding it keeps the request running.
    Field logLock = QueryLog.class.getDeclaredField("EMPTY_LOG_MESSAGE");
    // setAccessible lets get(null) read this static field whatever its declared access.
    logLock.setAccessible(true);
    String id;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Holding the monitor of the field's object while the report is submitted and cancelled keeps
    // the task from going past its first step, so cancelRequest meets a running request and
    // answers "true".
    synchronized (logLock.get(null)) {
      id = HostSupport.runReport(HostSupport.sampleReport(), "HTML");
      HostSupport.ajax(out, "requestId", id).cancelRequest();
    }
    assertEquals("true", out.toString("UTF-8"));
    try {
      // After cancel the service no longer knows the key, so get throws IllegalStateException with
      // the key in its message rather than waiting the 30.
      AnalyzerLifecycleListener.getInstance().getReportRequestService().get(id, 30, true);
      fail();
    } catch (IllegalStateException e) {
      assertEquals("Unable to find report with request key: " + id, e.getMessage());
    }
    // The key of a connection to SampleData identifies the catalog's entry in the Mondrian catalog
    // region; the entry must be there before clearCache for the assertNull below to show that
    // clearCache removed it.
    ICacheManager cache = PentahoSystem.getCacheManager(HostServer.getSession());
    String key = AnalyzerLifecycleListener.getInstance().getAnalysisAreaManager().createOlapConnection("SampleData").getKey();
    assertNotNull(cache.getFromRegionCache(MondrianCatalogHelper.MONDRIAN_CATALOG_CACHE_REGION, key));
    out.reset();
    HostSupport.ajax(out, "catalog", "SampleData").clearCache();
    assertEquals("true", out.toString("UTF-8"));
    assertNull(cache.getFromRegionCache(MondrianCatalogHelper.MONDRIAN_CATALOG_CACHE_REGION, key));
  }

  @Test
  public void looksUpTheMetadataDomainOfACube() throws Exception {
    // Cube Sales maps to the domain SampleData.xmi; a cube with no mapping gets an empty answer,
    // not an error.
    assertEquals("SampleData.xmi", HostSupport.serve("/ajax/lookupXmiId", "catalog", "SampleData", "cube", "Sales"));
    assertEquals("", HostSupport.serve("/ajax/lookupXmiId", "catalog", "SampleData", "cube", "Stock"));
  }

  @Test
  public void aFailureComesBackAsTheAjaxExceptionMessage() throws Exception {
    String xml = HostSupport.sampleReport().replace("[Quantity]", "[Nope]");
    // selectChart fails on the unknown measure and answers with an EXCEPTION message. Its text is
    // HTML-encoded twice, so ":" appears as &amp;#x3a; and each space as &amp;nbsp;.
    String message = HostSupport.serve("/ajax/selectChart", "reportXML", xml);
    assertTrue(message, message.contains("<message type=\"EXCEPTION\" id=\"RuntimeException\"")
        && message.contains("ReportRuntimeException&amp;#x3a;&amp;nbsp;Unable&amp;nbsp;to&amp;nbsp;find&amp;nbsp;field&amp;nbsp;help") && message.contains("Nope"));
  }
}
