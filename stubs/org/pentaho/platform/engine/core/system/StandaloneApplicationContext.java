// Stand-in for the host's application context over a solution folder on disk.
package org.pentaho.platform.engine.core.system;

import java.io.File;
import java.io.IOException;

import org.pentaho.platform.api.engine.IApplicationContext;
import org.pentaho.platform.api.engine.IPentahoSession;

public class StandaloneApplicationContext implements IApplicationContext {
  private final File solutionRoot;
  private final String serverUrl;

  public StandaloneApplicationContext(File solutionRoot, String serverUrl) {
    this.solutionRoot = solutionRoot.getAbsoluteFile();
    this.serverUrl = serverUrl;
  }

  public String getSolutionPath(String path) {
    return new File(solutionRoot, path).getPath();
  }

  public String getSolutionRootPath() {
    return solutionRoot.getPath();
  }

  public String getFullyQualifiedServerURL() {
    return serverUrl;
  }

  public File createTempFile(IPentahoSession session, String prefix, String extension, File parentDir, boolean trackFile) throws IOException {
    File file = File.createTempFile(prefix, extension, parentDir);
    // The session is ignored, and a tracked file is deleted when the JVM exits rather than with
    // the session as in the host.
    if (trackFile) {
      file.deleteOnExit();
    }
    return file;
  }
}
