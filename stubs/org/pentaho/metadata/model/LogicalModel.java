// Stand-in for the host's metadata logical model: a bag of named properties.
package org.pentaho.metadata.model;

import java.util.HashMap;
import java.util.Map;

public class LogicalModel {
  private final Map<String, Object> properties = new HashMap<String, Object>();

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }
}
