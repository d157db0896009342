package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.service.ChartConfig;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.pentaho.platform.engine.core.system.PentahoSystem;

/**
 * Runs the external wkhtmltopdf-amd64 command, which is looked up on the PATH, and returns the
 * temp file it is told to write.
 */
public class PdfExporter extends ChartExporter implements Serializable{

  private static final long serialVersionUID = -7565673433541161215L;


  /**
   * Instantiates a new PDF exporter.
   *
   * @param reportData    the report data
   * @param areaManager   the area manager
   * @param chartConfig   the chart config
   */
  public PdfExporter(ReportData reportData, AnalysisAreaManager areaManager, ChartConfig chartConfig)
  {
    super(reportData,areaManager,chartConfig);
  }

  @Override
  public File exportPng(){

    String tempdir = FileUtil.getTempDir();
    File file = FileUtil.createTempFile("pdf", tempdir);

    String baseurl = PentahoSystem.getApplicationContext().getFullyQualifiedServerURL();
    String contentUrl = "file://..";

    ProcessBuilder pb = new ProcessBuilder("wkhtmltopdf-amd64",contentUrl,file.getAbsolutePath());

    try{
      pb.redirectErrorStream(true);
      Process proc = pb.start();
      InputStream procOut = proc.getInputStream();
      byte[] buf = new byte[4096];
      while (procOut.read(buf) != -1) { }
      procOut.close();
      // Blocks until the process exits. A failure to start, a non-zero exit status, or an
      // interrupt, is logged and rethrown as a RuntimeException.
      int exitCode = proc.waitFor();
      if (exitCode != 0) {
        throw new IOException("wkhtmltopdf-amd64 exited with status " + exitCode);
      }
    }
    catch(Exception e){
      logger.error(e.toString(),e);
      throw new RuntimeException(e);
    }


    return file;
  }
}
