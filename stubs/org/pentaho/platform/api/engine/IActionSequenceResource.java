// Stand-in for the host's action resource: a file an action reads, by its address.
package org.pentaho.platform.api.engine;

public interface IActionSequenceResource {
  String getAddress();
}
