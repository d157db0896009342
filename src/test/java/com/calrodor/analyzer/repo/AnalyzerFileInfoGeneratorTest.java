/*
 * Checks that HostServer.fileInfo, after HostSupport.start, describes the saved sample report with
 * its title, author, description and the display type "analysisview".
 */
package com.calrodor.analyzer.repo;

import static org.junit.Assert.assertEquals;

import com.calrodor.analyzer.HostSupport;

import host.HostServer;

import org.junit.Test;
import org.pentaho.platform.engine.core.solution.FileInfo;

public class AnalyzerFileInfoGeneratorTest {

  @Test
  public void listingDescribesTheSavedReport() throws Exception {
    HostSupport.start();
    FileInfo info = (FileInfo) HostServer.fileInfo("public/Sales by Region.xanalyzer");
    assertEquals("Sales by Region.xanalyzer", info.getTitle());
    assertEquals("admin", info.getAuthor());
    assertEquals("Sales and quantity by region and year", info.getDescription());
    assertEquals("analysisview", info.getDisplayType());
  }
}
