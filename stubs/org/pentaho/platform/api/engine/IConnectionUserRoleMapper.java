// Stand-in for the host's mapper from the session's roles to the OLAP roles of a catalog.
package org.pentaho.platform.api.engine;

public interface IConnectionUserRoleMapper {
  String[] mapConnectionRoles(IPentahoSession session, String connectionName) throws PentahoAccessControlException;
}
