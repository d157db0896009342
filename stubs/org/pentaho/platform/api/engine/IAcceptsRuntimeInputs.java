// Stand-in for the host's marker of an action that takes runtime inputs.
package org.pentaho.platform.api.engine;

import java.util.Map;

public interface IAcceptsRuntimeInputs {
  void setInputs(Map<String, Object> inputs);
}
