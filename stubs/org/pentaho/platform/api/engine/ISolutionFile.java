// Stand-in for the host's solution repository file (only handed through by the plug-in).
package org.pentaho.platform.api.engine;

public interface ISolutionFile {
}
