// Stand-in for the host's content generator: a plug-in object that writes a response for a request.
package org.pentaho.platform.api.engine;

import java.util.Map;

public interface IContentGenerator {
  void setSession(IPentahoSession session);
  void setOutputHandler(IOutputHandler outputHandler);
  void setParameterProviders(Map<String, IParameterProvider> parameterProviders);
  void createContent() throws Exception;
}
