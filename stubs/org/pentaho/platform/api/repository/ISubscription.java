// Stand-in for the host's subscription: a user's scheduled run of a content with its own parameters.
package org.pentaho.platform.api.repository;

import java.util.List;
import java.util.Map;

public interface ISubscription {
  ISubscribeContent getContent();
  String getId();
  String getTitle();
  void setTitle(String title);
  String getDestination();
  void setDestination(String destination);
  Map getParameters();
  List getSchedules();
  void addSchedule(ISchedule schedule);
}
