// Stand-in for the host's audit trail: keeps each audit entry (as the host keeps them in its audit
// table; ENTRIES, one line each) and writes it to the log.
package org.pentaho.platform.engine.core.audit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.LogFactory;

public class AuditHelper {
  public static final List<String> ENTRIES = Collections.synchronizedList(new ArrayList<String>());

  public static void audit(String instanceId, String userId, String actionName, String objectType, String processId,
      String messageType, String messageName, String messageTxtValue, long duration, Object logger) {
    String entry = "audit " + messageType + " instance=" + instanceId + " user=" + userId
        + " action=" + actionName + " object=" + objectType + " process=" + processId + " name=" + messageName
        + " duration=" + duration + " message=" + messageTxtValue;
    ENTRIES.add(entry);
    LogFactory.getLog(AuditHelper.class).info(entry);
  }
}
