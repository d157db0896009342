// Stand-in for the host's map-backed parameter provider. A value is a String, a String[] (several
// values of one name) or any object; string getters read the first of several values.
package org.pentaho.platform.engine.core.solution;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.pentaho.platform.api.engine.IParameterProvider;

public class SimpleParameterProvider implements IParameterProvider {
  protected Map parameters;

  public SimpleParameterProvider() {
    this(new HashMap());
  }

  public SimpleParameterProvider(Map parameters) {
    this.parameters = parameters;
  }

  public String getStringParameter(String name, String defaultValue) {
    Object value = parameters.get(name);
    if (value instanceof Object[]) {
      value = ((Object[]) value).length == 0 ? null : ((Object[]) value)[0];
    }
    return value == null ? defaultValue : value.toString();
  }

  public Object getParameter(String name) {
    return parameters.get(name);
  }

  public String[] getStringArrayParameter(String name, String[] defaultValue) {
    Object value = parameters.get(name);
    if (value == null) {
      return defaultValue;
    }
    return value instanceof String[] ? (String[]) value : new String[] { value.toString() };
  }

  public Iterator getParameterNames() {
    return parameters.keySet().iterator();
  }

  public boolean hasParameter(String name) {
    return parameters.containsKey(name);
  }
}
