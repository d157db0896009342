// Stand-in for the host's security helper: a user is an administrator when the session has the admin role.
package org.pentaho.platform.engine.security;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.StandaloneSession;

public class SecurityHelper {
  public static final String ADMIN_ROLE = "Admin";

  public static boolean isPentahoAdministrator(IPentahoSession session) {
    return session instanceof StandaloneSession && ((StandaloneSession) session).getRoles().contains(ADMIN_ROLE);
  }
}
