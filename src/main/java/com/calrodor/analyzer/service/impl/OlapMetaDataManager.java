/*
 * Hands out Mondrian connections per catalog through the connection provider. It also caches one
 * AnalyzerMetadataBuilder per OlapConnection key in the platform's Mondrian catalog cache region,
 * using the session-scoped cache manager. clearCache drops the Mondrian cache for the catalog and
 * that cached builder, so the next getHelpGenerator rebuilds the builder from the connection. Both
 * setters must be called before use.
 */
package com.calrodor.analyzer.service.impl;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.OlapConnectionProvider;

import java.io.Serializable;

import mondrian.olap.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.ICacheManager;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.plugin.action.mondrian.catalog.MondrianCatalogHelper;

public class OlapMetaDataManager implements Serializable{

  private static final long serialVersionUID = 4428170848920321320L;
  /** a logger for this class */
  private static Log log = LogFactory.getLog(OlapMetaDataManager.class);

  OlapConnectionProvider olapConnectionManager;
  
  AppContext appContext;
  
  public void setOlapConnectionManager( OlapConnectionProvider o ){
    olapConnectionManager = o;
  }
  
  public Connection getConnection( String catalogName ){
    return olapConnectionManager.getConnection( catalogName );
  }



  public void clearCache(OlapConnection olapConn) {
    olapConnectionManager.clearMondrianCache(olapConn.getCatalog());
    ICacheManager cacheMgr = PentahoSystem.getCacheManager(appContext.getSession());
    cacheMgr.removeFromRegionCache(MondrianCatalogHelper.MONDRIAN_CATALOG_CACHE_REGION, olapConn.getKey());
  }
  
  public AnalyzerMetadataBuilder getHelpGenerator(OlapConnection olapConn) {
    String key = olapConn.getKey();
    ICacheManager cacheMgr = PentahoSystem.getCacheManager(appContext.getSession());
    // On a miss, the builder is created from the connection and stored under the key, so later
    // calls with the same key share it until clearCache removes it or the cache evicts it.
    AnalyzerMetadataBuilder result = (AnalyzerMetadataBuilder) cacheMgr.getFromRegionCache(MondrianCatalogHelper.MONDRIAN_CATALOG_CACHE_REGION, key);
    if (result == null) {
      result = new AnalyzerMetadataBuilder(olapConn.getConnection());
      cacheMgr.putInRegionCache(MondrianCatalogHelper.MONDRIAN_CATALOG_CACHE_REGION, key, result);
    }
    return result;
  }
  
  public void setCVAppContext( AppContext appContext ){
    this.appContext = appContext;
  }
  
}
