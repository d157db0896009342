// Stand-in for the host's cache manager: one in-memory map per region.
package org.pentaho.platform.engine.core.system;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pentaho.platform.api.engine.ICacheManager;

public class SimpleMapCacheManager implements ICacheManager {
  private final Map<String, Map<Object, Object>> regions = new ConcurrentHashMap<String, Map<Object, Object>>();

  /**
   * Regions are made on first use, while the host's cache manager needs a region added first.
   */
  private Map<Object, Object> region(String name) {
    return regions.computeIfAbsent(name, n -> new ConcurrentHashMap<Object, Object>());
  }

  public Object getFromRegionCache(String region, Object key) {
    return region(region).get(key);
  }

  public void putInRegionCache(String region, Object key, Object value) {
    region(region).put(key, value);
  }

  public void removeFromRegionCache(String region, Object key) {
    region(region).remove(key);
  }
}
