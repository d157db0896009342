// Stand-in for the host's plug-in lifecycle callbacks (called when the host starts and stops a plug-in).
package org.pentaho.platform.api.engine;

public interface IPluginLifecycleListener {
  void init() throws PluginLifecycleException;
  void loaded() throws PluginLifecycleException;
  void unLoaded() throws PluginLifecycleException;
}
