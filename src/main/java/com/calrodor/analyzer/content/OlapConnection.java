/*
 * Pairs a Mondrian connection with the catalog it was opened for, and builds a string key once, in
 * the constructor. The key joins the catalog, the roles the platform's role mapper assigns the
 * current session for that catalog, and the connection's schema id. After construction the key is
 * only read, so later role changes do not alter it.
 */
package com.calrodor.analyzer.content;

import java.io.Serializable;

import mondrian.olap.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IConnectionUserRoleMapper;
import org.pentaho.platform.api.engine.PentahoAccessControlException;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;

public class OlapConnection implements Serializable {

  private static final long serialVersionUID = -5695053103477008156L;
  String catalog;
  private static final Log logger = LogFactory.getLog(OlapConnection.class);
  private String cacheKey;

  private Connection connection;

  public OlapConnection(final String catalog, final Connection connection) {
    super();
    this.catalog = catalog;
    this.connection = connection;

    // Example: catalog Sales, mapped roles Admin and Viewer, and schema id s1 give
    // ANALYZER~Sales~Admin~Viewer~s1. Roles appear in the mapper's order, so the same roles in
    // another order give a different key.
    final StringBuffer keyBuffer = new StringBuffer();
    keyBuffer.append("ANALYZER~"); //$NON-NLS-1$
    keyBuffer.append(catalog);

    try {
      if (PentahoSystem.getObjectFactory().objectDefined("Mondrian-UserRoleMapper")) { //$NON-NLS-1$
        IConnectionUserRoleMapper mapper = PentahoSystem.get(
            IConnectionUserRoleMapper.class, "Mondrian-UserRoleMapper", null); //$NON-NLS-1$
        if (mapper == null) {
          // do nothing
        } else {
          String[] roles = mapper.mapConnectionRoles(
              PentahoSessionHolder.getSession(), catalog);
          if (roles != null && roles.length > 0) {
            for (String role : roles) {
              keyBuffer.append("~").append(role); //$NON-NLS-1$
            }
          }
        }
      }
    } catch (PentahoAccessControlException pace) {
      // If role mapping is refused, the error is only logged and the key has no roles, just the
      // catalog and then the schema id.
      logger.error(pace.toString(), pace);
    }

    keyBuffer.append("~").append(connection.getSchema().getId()); //$NON-NLS-1$
    this.cacheKey = keyBuffer.toString();
  }

  public String getKey() {
    return cacheKey;
  }

  public String getCatalog() {
    return catalog;
  }

  public Connection getConnection() {
    return connection;
  }

}
