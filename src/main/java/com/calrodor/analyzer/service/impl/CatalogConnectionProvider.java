/*
 * Looks up a catalog by name for the current session in the host's catalog registry, then opens an
 * engine connection from that catalog's definition and data source.
 */
package com.calrodor.analyzer.service.impl;

import mondrian.olap.Connection;
import mondrian.olap.DriverManager;

import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.plugin.action.mondrian.catalog.MondrianCatalog;
import org.pentaho.platform.plugin.action.mondrian.catalog.MondrianCatalogHelper;

import com.calrodor.analyzer.service.ServiceException;

/**
 * Opens a connection to a catalog registered with the host's catalog registry.
 */
public class CatalogConnectionProvider extends MondrianConnectionProvider {

  @Override
  protected Connection createConnection(String catalogName) {
    // The session comes from the thread-bound holder, so the calling thread must have set it
    // first, as HostSupport.start does.
    MondrianCatalog catalog = MondrianCatalogHelper.getInstance().getCatalog(catalogName, PentahoSessionHolder.getSession());
    // An unknown name fails here with a ServiceException that names the catalog, instead of the
    // engine failing later on a null definition.
    if (catalog == null) {
      throw new ServiceException("Unknown catalog: " + catalogName);
    }
    return DriverManager.getConnection(catalog.getDefinition(), catalog.getDataSource());
  }
}
