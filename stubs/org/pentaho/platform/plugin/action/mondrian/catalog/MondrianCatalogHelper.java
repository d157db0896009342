// Stand-in for the host's OLAP catalog registry: catalogs by name, and the name of the cache region
// that holds per-catalog metadata.
package org.pentaho.platform.plugin.action.mondrian.catalog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.pentaho.platform.api.engine.IPentahoSession;

public class MondrianCatalogHelper {
  public static final String MONDRIAN_CATALOG_CACHE_REGION = "mondrian-catalog-cache";
  private static final MondrianCatalogHelper instance = new MondrianCatalogHelper();
  private final Map<String, MondrianCatalog> catalogs = new ConcurrentHashMap<String, MondrianCatalog>();

  public static MondrianCatalogHelper getInstance() {
    return instance;
  }

  public void addCatalog(MondrianCatalog catalog) {
    catalogs.put(catalog.getName(), catalog);
  }

  /** Returns null for an unknown name. */
  public MondrianCatalog getCatalog(String name, IPentahoSession session) {
    return catalogs.get(name);
  }
}
