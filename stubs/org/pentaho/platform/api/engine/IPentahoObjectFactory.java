// Stand-in for the host's object factory: tells whether an object is registered under a key.
package org.pentaho.platform.api.engine;

public interface IPentahoObjectFactory {
  boolean objectDefined(String key);
}
