// Stand-in for the host's writable map-backed parameter provider.
package org.pentaho.platform.engine.services.solution;

import java.util.Map;

import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;

public class SimpleParameterSetter extends SimpleParameterProvider {
  public void setParameters(Map parameters) {
    this.parameters.putAll(parameters);
  }

  public void setParameter(String name, Object value) {
    parameters.put(name, value);
  }
}
