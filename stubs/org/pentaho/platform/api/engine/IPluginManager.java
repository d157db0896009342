// Stand-in for the host's plug-in manager: finds the content generator registered under an id.
package org.pentaho.platform.api.engine;

public interface IPluginManager {
  IContentGenerator getContentGenerator(String id, IPentahoSession session) throws Exception;
}
