// Stand-in for the host's metadata OLAP cube: a cube name in a logical model.
package org.pentaho.metadata.model.olap;

public class OlapCube {
  private final String name;

  public OlapCube(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
