// Stand-in for the host's subscription repository.
package org.pentaho.platform.api.repository;

import java.util.List;

import org.pentaho.platform.api.engine.IPentahoSession;

public interface ISubscriptionRepository {
  ISubscribeContent getContentByActionReference(String actionRef);
  ISubscription getSubscription(String subscriptionId, IPentahoSession session);
  boolean checkUniqueSubscriptionName(String name, String user, String actionRef);
  List getSchedules();
  boolean addSubscription(ISubscription subscription);
}
