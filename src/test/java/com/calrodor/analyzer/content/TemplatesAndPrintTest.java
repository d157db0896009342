package com.calrodor.analyzer.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrodor.analyzer.HostSupport;

import host.HostServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Assume;
import org.junit.Test;

public class TemplatesAndPrintTest {
  /**
   * Alternating key and value pairs, as HostSupport.params expects: one data row, an empty config,
   * the heatgrid chart, a 300 by 200 size and an empty options array.
   */
  private static final String[] CHART = { "json", "{\"resultset\":[[\"East\",18648.84]]}", "jsonConfig", "{}",
      "vizId", "ccc_heatgrid", "chartWidth", "300", "chartHeight", "200", "chartOptionsJSON", "[]" };

  private static BufferedImage image(String path, String... keyValues) throws Exception {
    HostSupport.start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // ImageIO.read returns null when the bytes are not a readable image, so an error page here
    // makes the size assertions throw NullPointerException.
    HostServer.serve(HostServer.getSession(), path, HostSupport.params(keyValues), out, null, null);
    return ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
  }

  /** The newest file the route filled from its template in the plug-in's temp folder. */
  private static String filled(String pattern) throws Exception {
    // String.matches compares the whole file name, so "cccPrint\\d+\\.htm" accepts cccPrint42.htm
    // but not cccPrint42.html.
    File[] files = new File(HostSupport.SOLUTION, "system/analyzer/.temp").listFiles((dir, name) -> name.matches(pattern));
    // Sorts newest first, so files[0] is the latest file; ties keep the listing order because
    // Arrays.sort on objects is stable.
    Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
    return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
  }

  @Test
  public void chartPropertiesTemplateIsTranslatedWithTheFontOptions() throws Exception {
    String html = HostSupport.serve("/templates/chartPropsDlg.html");
    // The translated page must open with the font-family select and end the list with Serif.
    assertTrue(html, html.startsWith("<label>Font <select id=\"fontFamily\"><option value='")
        && html.contains("<option value='Serif'>Serif</option></select></label>"));
  }

  @Test
  public void printIsAvailableForTheChartTypesTheSettingsName() throws Exception {
    // The print check answers the plain strings true or false: true for ccc_heatgrid and false for
    // ccc_bar.
    assertEquals("true", HostSupport.serve("/checkPrintAvailable", "vizId", "ccc_heatgrid"));
    assertEquals("false", HostSupport.serve("/checkPrintAvailable", "vizId", "ccc_bar"));
  }

  @Test
  public void cccPrintRunsTheHtmlToImageToolOnTheFilledTemplate() throws Exception {
    // Skips the test, rather than failing it, when no executable wkhtmltoimage is found in any
    // PATH directory.
    Assume.assumeTrue("wkhtmltoimage is not installed", Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
        .anyMatch(dir -> new File(dir, "wkhtmltoimage").canExecute()));
    BufferedImage png = image("/cccPrint", CHART);
    assertEquals(300, png.getWidth());
    assertEquals(200, png.getHeight());
    // The filled page must carry the chart id and size on one line, followed by the data exactly
    // as it was sent.
    assertTrue(filled("cccPrint\\d+\\.htm"), filled("cccPrint\\d+\\.htm").contains("var vizId = \"ccc_heatgrid\", width = 300, height = 200;\n"
        + "var data = {\"resultset\":[[\"East\",18648.84]]};"));
    // a caption that holds an end tag stays a value of the page's script
    String[] chart = CHART.clone();
    // A caption holding a script end tag checks how the data is written into the page's script.
    chart[1] = "{\"resultset\":[[\"East</script>\",18648.84]]}";
    image("/cccPrint", chart);
    // The expected "<\/script>" form keeps the browser from ending the script element at the
    // caption.
    assertTrue(filled("cccPrint\\d+\\.htm"), filled("cccPrint\\d+\\.htm").contains("var data = {\"resultset\":[[\"East<\\/script>\",18648.84]]};"));
  }

  @Test
  public void cggPrintHandsTheFilledScriptToTheCggGenerator() throws Exception {
    BufferedImage png = image("/cggPrint", CHART);
    // the size the code asks the generator for
    assertEquals(400, png.getWidth());
    // Likewise the height is 325, not the requested 200.
    assertEquals(325, png.getHeight());
    assertTrue(filled("cggPrint\\d+\\.js"), filled("cggPrint\\d+\\.js").startsWith("var vizId = \"ccc_heatgrid\", width = 300, height = 200;\n"
        + "var chartOptions = [];\nvar data = {\"resultset\":[[\"East\",18648.84]]};\nvar config = {};"));
    // Leaving out vizId, json and the size yields an error page; it is unescaped and its
    // non-breaking spaces are turned into spaces so a plain prefix can be matched.
    String missing = StringEscapeUtils.unescapeHtml(HostSupport.serve("/cggPrint", "jsonConfig", "{}")).replace('\u00a0', ' ');
    assertTrue(missing, missing.startsWith("java.lang.IllegalArgumentException: Missing required parameters"));
  }

  @Test
  public void unknownPathHasNoControllerMapping() throws Exception {
    // Only the message prefix is checked, since the rest of the page is the stack trace.
    String html = StringEscapeUtils.unescapeHtml(HostSupport.serve("/nosuch")).replace('\u00a0', ' ');
    assertTrue(html, html.startsWith("java.lang.RuntimeException: No controller mapping for: /nosuch"));
  }
}
