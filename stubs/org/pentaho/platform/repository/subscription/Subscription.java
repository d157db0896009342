// Stand-in for the host's subscription bean.
package org.pentaho.platform.repository.subscription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pentaho.platform.api.repository.ISchedule;
import org.pentaho.platform.api.repository.ISubscribeContent;
import org.pentaho.platform.api.repository.ISubscription;

public class Subscription implements ISubscription {
  private final String id;
  private final String user;
  private String title;
  private final ISubscribeContent content;
  private String destination;
  private final Map parameters = new HashMap();
  private final List schedules = new ArrayList();

  /**
   * The type argument is ignored and not stored, whereas the host's subscription keeps its type.
   */
  public Subscription(String id, String user, String title, ISubscribeContent content, String destination, int type) {
    this.id = id;
    this.user = user;
    this.title = title;
    this.content = content;
    this.destination = destination;
  }

  public ISubscribeContent getContent() { return content; }
  public String getId() { return id; }
  public String getUser() { return user; }
  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public String getDestination() { return destination; }
  public void setDestination(String destination) { this.destination = destination; }
  public Map getParameters() { return parameters; }
  public List getSchedules() { return schedules; }
  public void addSchedule(ISchedule schedule) { schedules.add(schedule); }
}
