// Stand-in for the host's audit trail: writes each audit entry to the log.
package org.pentaho.platform.engine.core.audit;

import org.apache.commons.logging.LogFactory;

public class AuditHelper {
  public static void audit(String instanceId, String userId, String actionName, String objectType, String processId,
      String messageType, String messageName, String messageTxtValue, long duration, Object logger) {
    LogFactory.getLog(AuditHelper.class).info("audit " + messageType + " instance=" + instanceId + " user=" + userId
        + " action=" + actionName + " object=" + objectType + " process=" + processId + " name=" + messageName
        + " duration=" + duration + " message=" + messageTxtValue);
  }
}
