// Stand-in for the host's solution repository: reads and publishes solution files.
package org.pentaho.platform.api.repository;

import org.pentaho.platform.api.engine.PentahoAccessControlException;

public interface ISolutionRepository {
  String getResourceAsString(String path, int actionOperation) throws Exception;
  /** Returns 3 when the file was written. */
  int publish(String baseUrl, String path, String fileName, byte[] data, boolean overwrite) throws PentahoAccessControlException;
}
