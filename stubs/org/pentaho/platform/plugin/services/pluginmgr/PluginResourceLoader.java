// Stand-in for the host's plug-in resource loader: a path is relative to the classpath root of the
// given class's plug-in (its class loader); text is UTF-8; a missing resource gives null.
package org.pentaho.platform.plugin.services.pluginmgr;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ResourceBundle;

import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.util.messages.LocaleHelper;

public class PluginResourceLoader implements IPluginResourceLoader {
  public String getResourceAsString(Class<?> pluginClass, String path) {
    byte[] bytes = getResourceAsBytes(pluginClass, path);
    return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
  }

  public byte[] getResourceAsBytes(Class<?> pluginClass, String path) {
    try (InputStream in = pluginClass.getClassLoader().getResourceAsStream(path)) {
      return in == null ? null : in.readAllBytes();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public ResourceBundle getResourceBundle(Class<?> pluginClass, String baseName) {
    return ResourceBundle.getBundle(baseName.replace('/', '.'), LocaleHelper.getLocale(), pluginClass.getClassLoader());
  }
}
