/*
 * Tests the report editor controller, the /parameters route and the error page for a cube that
 * cannot be found. editor() builds EditorPageController directly from request parameters, setting
 * the server port of a local request on port 8080, and its writer methods are then called against
 * a byte buffer. The metadata test checks the field help the page was built from by marshalling it
 * to XML. The saved-report tests expect NullPointerExceptions whose JVM messages name the null
 * variable. The unknown-cube test builds the error page itself from the caught exception.
 */
package com.calrodor.analyzer.content.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calrodor.analyzer.HostSupport;
import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.schema.FieldHelp;
import com.calrodor.analyzer.service.AnalyzerRuntimeException;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.JaxbMarshaller;

import host.HostServer;

import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.util.HashMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Test;
import org.pentaho.platform.engine.core.output.SimpleOutputHandler;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;

/** The editor routes (packed: run through the controller methods createContent reaches), the parameters route and the error page. */
public class EditorPageTest {
  /**
   * Key and value pairs naming the saved sample report by solution, path and action file name.
   */
  private static final String[] SAVED = { "solution", "", "path", "public", "action", "Sales by Region.xanalyzer" };

  /** The editor controller as createContent makes it for a request on the host's port. */
  private static EditorPageController editor(ByteArrayOutputStream out, String... keyValues) throws Exception {
    HostSupport.start();
    SimpleOutputHandler handler = new SimpleOutputHandler(out, false);
    // The pairs from HostSupport.params are copied into a new HashMap for the parameter provider,
    // and the controller writes through the text/html content item into out.
    EditorPageController controller = new EditorPageController(new SimpleParameterProvider(new HashMap<String, Object>(HostSupport.params(keyValues))),
        handler.getOutputContentItem("response", "content", "", "test", "text/html"), out);
    // The port comes from a local request on 8080; it is this port that the page's port check
    // turns away in the first test.
    controller.setServerPort(HostServer.localRequest("localhost", 8080).getServerPort());
    return controller;
  }

  @Test
  public void newReportBuildsTheCubeMetadataAndThePortCheckStopsThePage() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    editor(out, "catalog", "SampleData", "cube", "Sales").writeCubeMetadata();
    // the host's port 8080 is turned away by the page's port check: nothing is written
    assertEquals(0, out.size());
    // the field help the page was built from (the metadata builder's, cached for the catalog)
    AnalysisAreaManager areas = AnalyzerLifecycleListener.getInstance().getAnalysisAreaManager();
    FieldHelp help = areas.getCubeHelp(areas.createOlapConnection("SampleData"), "Sales").getFieldHelp();
    StringWriter xml = new StringWriter();
    // wrapValue must come before marshalToWriter; the XML produced is what the fragments below
    // match, down to attribute order and the indentation before the nested property element.
    JaxbMarshaller marshaller = JaxbMarshaller.fieldHelpMarshaller();
    marshaller.wrapValue(help);
    marshaller.marshalToWriter(xml);
    String s = xml.toString();
    for (String part : new String[] { "formula=\"[Measures].[Sales]\">", "businessGroup=\"Measures\" formatString=\"#,##0.00\"",
        "formula=\"[Region].[City]\" hierarchy=\"[Region]\" type=\"ATTRIBUTE\" geoRole=\"city\" geoRequiredParents=\"Region\"",
        "displayLabel=\"City\" isDefaultFavorite=\"false\" businessGroup=\"Geography\"",
        "formula=\"[Time].[Quarter]\" hierarchy=\"[Time]\" currentDateMember=\"[yyyy].['Q'Q]\" type=\"TIME_QUARTER\"",
        "businessGroup=\"Product\" hidden=\"false\" type=\"ATTRIBUTE\">\n            <property name=\"Color\"/>",
        "<levelInfo display=\"Year\" formula=\"[Time].[Year]\"/>",
        "<businessGroupInfo businessGroup=\"Geography\" description=\"Where the sale was made\"/>" }) {
      assertTrue(s, s.contains(part));
    }
    // Two measures, Sales and Quantity, and seven attributes across Region, Time and Product.
    assertEquals(2, help.getMeasureHelp().size());
    assertEquals(7, help.getAttributeHelp().size());
  }

  @Test
  public void savedReportIsStoppedByTheRepositoryStackCheck() throws Exception {
    // the repository load answers null behind its stack check: the write-report command and /parameters fail on it
    try {
      // The text "\"newReport\" is null" comes from the JVM's detailed NullPointerException
      // message, which names the local variable that was null.
      editor(new ByteArrayOutputStream(), SAVED).flushAndWriteReport();
      fail();
    } catch (NullPointerException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("\"newReport\" is null"));
    }
    // /parameters answers with the exception as an HTML-encoded page; it is decoded and U+00A0
    // mapped to a space, as AdminPagesTest.text does.
    String xml = StringEscapeUtils.unescapeHtml(HostSupport.serve("/parameters", SAVED)).replace('\u00a0', ' ');
    assertTrue(xml, xml.startsWith("java.lang.NullPointerException: Cannot invoke \"com.calrodor.analyzer.report.ReportModel"
        + ".getParameterDefinitions()\" because \"reportModel\" is null") && xml.contains("ParameterXmlWriter.writeParameters"));
  }

  @Test
  public void unknownCubeOnTheEditorGivesTheErrorPage() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      editor(out, "catalog", "SampleData", "cube", "Nope").writeCubeMetadata();
      fail();
    } catch (AnalyzerRuntimeException ex) {
      // as createContent answers an AnalyzerRuntimeException on the editor and viewer routes
      new ErrorController(new SimpleParameterProvider(), null, out).showError("Error",
          AnalyzerLifecycleListener.getInstance().getLocalizationService().getString("errorMissingCubeMetadata", ex.getMessage()), false);
    }
    String html = out.toString("UTF-8");
    assertTrue(html, html.contains("showError(\"Error\",\"The report cannot be opened: Cube Nope not found in catalog SampleData.\",false);"));
    try {
      // Without a cube parameter the controller throws a plain RuntimeException naming the missing
      // parameters.
      editor(out, "catalog", "SampleData").writeCubeMetadata();
      fail();
    } catch (RuntimeException e) {
      assertEquals("Missing catalog and/or cube parameters", e.getMessage());
    }
  }
}
