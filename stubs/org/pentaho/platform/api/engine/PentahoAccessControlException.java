// Stand-in for the host's exception for an action the user may not perform.
package org.pentaho.platform.api.engine;

public class PentahoAccessControlException extends Exception {
  public PentahoAccessControlException(String message) {
    super(message);
  }
}
