// Stand-in for the host's cache manager: named regions of key/value pairs.
package org.pentaho.platform.api.engine;

public interface ICacheManager {
  Object getFromRegionCache(String region, Object key);
  void putInRegionCache(String region, Object key, Object value);
  void removeFromRegionCache(String region, Object key);
}
