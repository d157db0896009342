// Stand-in for the host's system registry: the application context, the registered services, the
// cache manager and the system settings. Settings are XML files under <solution>/system/: a name is an
// element path below the root element ("a/b" = <root><a><b>value</b></a></root>). A file of the
// plug-in's own folder (system/analyzer/...) that the solution folder lacks is read from the plug-in's
// classpath root, which is what that folder holds when the plug-in is deployed.
package org.pentaho.platform.engine.core.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.xpath.XPathFactory;

import org.pentaho.platform.api.engine.IApplicationContext;
import org.pentaho.platform.api.engine.ICacheManager;
import org.pentaho.platform.api.engine.IPentahoObjectFactory;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.xml.sax.InputSource;

public class PentahoSystem {
  private static final String PLUGIN_FOLDER = "analyzer/";
  private static final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();
  private static final ICacheManager cacheManager = new SimpleMapCacheManager();
  private static IApplicationContext applicationContext;

  public static void init(IApplicationContext context) {
    applicationContext = context;
  }

  /** Registers a service under a key; get(type, session) looks types up by their simple name. */
  public static void registerObject(String key, Object object) {
    objects.put(key, object);
  }

  public static <T> T get(Class<T> type, IPentahoSession session) {
    return get(type, type.getSimpleName(), session);
  }

  public static <T> T get(Class<T> type, String key, IPentahoSession session) {
    return type.cast(objects.get(key));
  }

  public static IPentahoObjectFactory getObjectFactory() {
    return objects::containsKey;
  }

  public static String getSystemSetting(String settingName, String defaultValue) {
    return getSystemSetting("pentaho.xml", settingName, defaultValue);
  }

  public static String getSystemSetting(String path, String settingName, String defaultValue) {
    File file = new File(applicationContext.getSolutionPath("system/" + path));
    try (InputStream in = file.isFile() ? new FileInputStream(file)
        : path.startsWith(PLUGIN_FOLDER) ? PentahoSystem.class.getResourceAsStream("/" + path.substring(PLUGIN_FOLDER.length())) : null) {
      String value = in == null ? "" : XPathFactory.newInstance().newXPath().evaluate("/*/" + settingName, new InputSource(in)).trim();
      return value.isEmpty() ? defaultValue : value;
    } catch (Exception e) {
      return defaultValue;
    }
  }

  public static IApplicationContext getApplicationContext() {
    return applicationContext;
  }

  public static ICacheManager getCacheManager(IPentahoSession session) {
    return cacheManager;
  }

  public static boolean getInitializedOK() {
    return applicationContext != null;
  }
}
