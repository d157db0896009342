// Stand-in for the host's plug-in resource loader: reads files relative to a plug-in's classpath root.
package org.pentaho.platform.api.engine;

import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

public interface IPluginResourceLoader {
  String getResourceAsString(Class<?> pluginClass, String path) throws UnsupportedEncodingException;
  byte[] getResourceAsBytes(Class<?> pluginClass, String path);
  ResourceBundle getResourceBundle(Class<?> pluginClass, String baseName);
}
