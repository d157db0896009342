/*
 * Streams a previously generated chart image from the temp directory to the response. serveChart
 * resolves the requested name through ClientRequestIdResolver, strips double-dot sequences, checks
 * that the file exists and hands it to serveFile. serveFile chooses an image MIME type from the
 * extension, and copyFileToOutput then copies the bytes and closes the output.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.util.ClientRequestIdResolver;
import com.calrodor.analyzer.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

import org.apache.commons.io.IOUtils;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.repository.IContentItem;

public class ExportController extends ReportContentController implements Serializable {
  private static final long serialVersionUID = 7501955295761878079L;

  static final String FILENAME_PARAM = "filename"; //$NON-NLS-1$
  static final String REQUEST_ID_PARAM = "requestId"; //$NON-NLS-1$
  static final String PARAM_ACTION = "action"; //$NON-NLS-1$
  static final String PREV_ID_PARAM = "prevId"; //$NON-NLS-1$
  static final String REPORT_XML_PARAM = "reportXML"; //$NON-NLS-1$
  static final String COMMAND_PARAM = "command"; //$NON-NLS-1$
  static final String PATH_PARAM = "path"; //$NON-NLS-1$
  static final String DIRTY_FLAG_PARAM = "dirtyFlag"; //$NON-NLS-1$
  static final String NEW_FIELDS_PARAM = "newFields"; //$NON-NLS-1$
  static final String FORMAT_PARAM = "format"; //$NON-NLS-1$
  static final String ATTRIBUTE_PARAM = "attribute"; //$NON-NLS-1$
  static final String SEARCH_PARAM = "search"; //$NON-NLS-1$
  static final String TIMEOUT_PARAM = "timeout"; //$NON-NLS-1$
  static final String REPORT_VIEW_WIDTH_PARAM = "reportViewWidth"; //$NON-NLS-1$
  static final String REPORT_VIEW_HEIGHT_PARAM = "reportViewHeight"; //$NON-NLS-1$

  ReportController renderer;

  public ExportController(IParameterProvider requestParams, IContentItem contentItem, OutputStream out) {
    super(requestParams, contentItem, out);
  }

  public void serveChart() throws IOException {
    final String filename = parameters.getStringParameter(FILENAME_PARAM, null);
    log.debug("GetChart called: filename=" + filename); //$NON-NLS-1$

    if (filename == null) {
      // A missing filename parameter is rejected before any name resolution or file lookup.
      throw new IllegalArgumentException("Parameter '" + FILENAME_PARAM + "' must be supplied"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // Map real file name if necessary.
    final String realFilename = ClientRequestIdResolver.resolveFileName(appContext, filename);

    // Disallow directory traversal...
    String escapedFilename = realFilename.replaceAll("\\x2E{2}", ""); //$NON-NLS-1$ //$NON-NLS-2$
    // The stripped name is resolved against the temp directory that FileUtil reports.
    final File resultFile = new File(FileUtil.getTempDir(), escapedFilename);
    if (!resultFile.exists()) {
      throw new IllegalStateException("File '" + resultFile.getAbsolutePath() + "/" + escapedFilename //$NON-NLS-1$ //$NON-NLS-2$
          + "' does not exist"); //$NON-NLS-1$
    }
    serveFile(resultFile);

    // deleteOnExit only schedules removal at JVM shutdown, so the chart stays on disk after it has
    // been served.
    resultFile.deleteOnExit();
  }

  private void serveFile(final File file) throws IOException, FileNotFoundException {
    final String fileName = file.getName();
    String mime = null;
    // Names of five characters or fewer skip every check, so a.png gets no MIME type. Matching is
    // case-sensitive, so chart.PNG gets none either; in both cases the content item's type is left
    // unchanged.
    if (fileName.length() > 5) {
      if (fileName.substring(fileName.length() - 5, fileName.length()).equals(".jpeg") //$NON-NLS-1$
          || fileName.substring(fileName.length() - 4, fileName.length()).equals(".jpg")) { //$NON-NLS-1$
        mime = "image/jpeg"; //$NON-NLS-1$
      } else if (fileName.substring(fileName.length() - 4, fileName.length()).equals(".png")) { //$NON-NLS-1$
        mime = "image/png"; //$NON-NLS-1$
      } else if (fileName.substring(fileName.length() - 4, fileName.length()).equals(".gif")) { //$NON-NLS-1$
        mime = "image/gif"; //$NON-NLS-1$
      }
    }
    copyFileToOutput(file, mime);

  }

  private void copyFileToOutput(final File file, final String contentType) throws IOException, FileNotFoundException {
    if (file.exists()) {
      final BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
      try {
        if (contentType != null) {
          // The MIME type is set before any bytes are copied.
          contentItem.setMimeType(contentType);
        }
        final BufferedOutputStream resOut = new BufferedOutputStream(out);
        IOUtils.copy(in, resOut);
        // Closing the buffered stream flushes the copied bytes and also closes the response stream
        // out; errors raised on close are ignored.
        IOUtils.closeQuietly(resOut);
      } finally {
        // The input file is closed even if the copy throws.
        IOUtils.closeQuietly(in);
      }
    } else {
      // A file removed between the check in serveChart and this call surfaces as
      // FileNotFoundException carrying its absolute path.
      throw new FileNotFoundException(file.getAbsolutePath());
    }
  }

}
