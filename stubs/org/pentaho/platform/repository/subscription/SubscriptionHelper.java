// Stand-in for the host's subscription helper: copies a subscription's own parameters into a setter.
package org.pentaho.platform.repository.subscription;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.repository.ISubscriptionRepository;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.services.solution.SimpleParameterSetter;

public class SubscriptionHelper {
  public static void getSubscriptionParameters(String subscriptionId, SimpleParameterSetter setter, IPentahoSession session) {
    setter.setParameters(PentahoSystem.get(ISubscriptionRepository.class, session).getSubscription(subscriptionId, session).getParameters());
  }
}
