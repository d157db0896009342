// Stand-in for the host's base of content generators: holds what the host hands over and logs
// through the generator's logger.
package org.pentaho.platform.engine.services.solution;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.pentaho.platform.api.engine.IContentGenerator;
import org.pentaho.platform.api.engine.IOutputHandler;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPentahoSession;

public abstract class BaseContentGenerator implements IContentGenerator {
  protected IPentahoSession userSession;
  protected Map<String, IParameterProvider> parameterProviders;
  protected IOutputHandler outputHandler;
  protected String instanceId;
  protected String itemName;
  private String logId = "";

  public void setSession(IPentahoSession userSession) {
    this.userSession = userSession;
  }

  public void setOutputHandler(IOutputHandler outputHandler) {
    this.outputHandler = outputHandler;
  }

  public void setParameterProviders(Map<String, IParameterProvider> parameterProviders) {
    this.parameterProviders = parameterProviders;
  }

  public void setInstanceId(String instanceId) {
    this.instanceId = instanceId;
  }

  public void setItemName(String itemName) {
    this.itemName = itemName;
  }

  public abstract void createContent() throws Exception;

  public abstract Log getLogger();

  /** The level is the logger's configuration here. */
  public void setLoggingLevel(int level) {
  }

  public void genLogIdFromInfo(String id, String source, String name) {
    logId = source + ":" + id + ":" + name + ": ";
  }

  public void error(String message) {
    getLogger().error(logId + message);
  }

  public void error(String message, Throwable t) {
    getLogger().error(logId + message, t);
  }

  public void debug(String message, Throwable t) {
    getLogger().debug(logId + message, t);
  }
}
