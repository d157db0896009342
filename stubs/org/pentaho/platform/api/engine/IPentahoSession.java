// Stand-in for the host's user session: the user's name and a session id.
package org.pentaho.platform.api.engine;

public interface IPentahoSession {
  String getName();
  String getId();
}
