// Stand-in for the host's exception for a plug-in that fails to start or stop.
package org.pentaho.platform.api.engine;

public class PluginLifecycleException extends Exception {
  public PluginLifecycleException(String message, Throwable cause) {
    super(message, cause);
  }
}
