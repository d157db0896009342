// Stand-in for the host's application context: the solution folder, the server URL and temp files.
package org.pentaho.platform.api.engine;

import java.io.File;
import java.io.IOException;

public interface IApplicationContext {
  String getSolutionPath(String path);
  String getSolutionRootPath();
  String getFullyQualifiedServerURL();
  File createTempFile(IPentahoSession session, String prefix, String extension, File parentDir, boolean trackFile) throws IOException;
}
