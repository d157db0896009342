/*
 * Base class for supplying Mondrian connections per catalog: subclasses implement
 * createConnection, and getConnection and clearMondrianCache both go through it. The setters store
 * an application context and a localization service in package-visible fields for subclasses to
 * use.
 */
package com.calrodor.analyzer.service.impl;

import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.OlapConnectionProvider;
import com.calrodor.analyzer.service.ResourceTemplates;

import mondrian.olap.Connection;

public abstract class MondrianConnectionProvider implements OlapConnectionProvider {

  AppContext appContext;
  ResourceTemplates ls;

  /**
   * Get a mondrian connection for the specified catalog.
   * @param catalogName
   *          catalog name
   * @return mondrian connection for the specified catalog
   */
  public Connection getConnection(String catalogName) {
    return createConnection(catalogName);
  }

  public void clearMondrianCache(String catalogName) {
    // A new connection is opened here only to reach its cache control, whose schema cache is then
    // flushed.
    Connection mondrianConnection = createConnection(catalogName);
    mondrianConnection.close();
    mondrianConnection.getCacheControl(null).flushSchemaCache();
  }

  protected abstract Connection createConnection(String catalogName);

  public void setCVAppContext(AppContext context) {
    this.appContext = context;
  }

  public void setLocalizationService(ResourceTemplates localizationService) {
    this.ls = localizationService;
  }

}
