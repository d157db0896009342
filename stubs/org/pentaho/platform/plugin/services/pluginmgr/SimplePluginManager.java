// Stand-in for the host's plug-in manager: content generator classes registered by id; each
// request for one gets a new instance.
package org.pentaho.platform.plugin.services.pluginmgr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pentaho.platform.api.engine.IContentGenerator;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.engine.IPluginManager;

public class SimplePluginManager implements IPluginManager {
  private final Map<String, Class<? extends IContentGenerator>> generators = new ConcurrentHashMap<String, Class<? extends IContentGenerator>>();

  public void registerContentGenerator(String id, Class<? extends IContentGenerator> type) {
    generators.put(id, type);
  }

  public IContentGenerator getContentGenerator(String id, IPentahoSession session) throws Exception {
    Class<? extends IContentGenerator> type = generators.get(id);
    if (type == null) {
      throw new IllegalArgumentException("No content generator registered for: " + id);
    }
    return type.getDeclaredConstructor().newInstance();
  }
}
