// Stand-in for the host's base of plug-in file-info generators.
package org.pentaho.platform.api.engine;

import java.io.InputStream;

public abstract class SolutionFileMetaAdapter {
  public abstract IFileInfo getFileInfo(ISolutionFile file, InputStream in);
}
