// Stand-in for the host's subscription repository, in memory. Every action is subscribable: its
// content is made on first lookup and offers all schedules of the repository.
package org.pentaho.platform.repository.subscription;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.repository.ISchedule;
import org.pentaho.platform.api.repository.ISubscribeContent;
import org.pentaho.platform.api.repository.ISubscription;
import org.pentaho.platform.api.repository.ISubscriptionRepository;

public class SimpleSubscriptionRepository implements ISubscriptionRepository {
  private final List<ISchedule> schedules = new CopyOnWriteArrayList<ISchedule>();
  private final Map<String, ISubscribeContent> contents = new ConcurrentHashMap<String, ISubscribeContent>();
  private final Map<String, ISubscription> subscriptions = new ConcurrentHashMap<String, ISubscription>();

  public void addSchedule(final String id, final String title) {
    schedules.add(new ISchedule() {
      public String getId() { return id; }
      public String getTitle() { return title; }
    });
  }

  public ISubscribeContent getContentByActionReference(final String actionRef) {
    return contents.computeIfAbsent(actionRef, ref -> new ISubscribeContent() {
      private final Map parameters = new HashMap();
      public List<ISchedule> getSchedules() { return schedules; }
      public Map getParameters() { return parameters; }
      public String getActionReference() { return ref; }
    });
  }

  public ISubscription getSubscription(String subscriptionId, IPentahoSession session) {
    return subscriptions.get(subscriptionId);
  }

  public boolean checkUniqueSubscriptionName(String name, String user, String actionRef) {
    for (ISubscription s : subscriptions.values()) {
      if (s.getTitle().equals(name) && user.equals(((Subscription) s).getUser()) && s.getContent().getActionReference().equals(actionRef)) {
        return false;
      }
    }
    return true;
  }

  public List getSchedules() {
    return schedules;
  }

  public Collection<ISubscription> getSubscriptions() {
    return subscriptions.values();
  }

  public boolean addSubscription(ISubscription subscription) {
    subscriptions.put(subscription.getId(), subscription);
    return true;
  }
}
