// Stand-in for the host's parameter provider: named request/path values handed to a content generator.
package org.pentaho.platform.api.engine;

import java.util.Iterator;

public interface IParameterProvider {
  String getStringParameter(String name, String defaultValue);
  Object getParameter(String name);
  String[] getStringArrayParameter(String name, String[] defaultValue);
  Iterator getParameterNames();
  boolean hasParameter(String name);
}
