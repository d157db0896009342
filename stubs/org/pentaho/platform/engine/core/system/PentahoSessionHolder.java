// Stand-in for the host's holder of the current request's session (one per thread).
package org.pentaho.platform.engine.core.system;

import org.pentaho.platform.api.engine.IPentahoSession;

public class PentahoSessionHolder {
  private static final ThreadLocal<IPentahoSession> session = new ThreadLocal<IPentahoSession>();

  public static IPentahoSession getSession() {
    return session.get();
  }

  public static void setSession(IPentahoSession s) {
    session.set(s);
  }
}
