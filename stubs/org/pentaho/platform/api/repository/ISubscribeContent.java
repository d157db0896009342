// Stand-in for the host's subscribable content: an action with its schedules and default parameters.
package org.pentaho.platform.api.repository;

import java.util.List;
import java.util.Map;

public interface ISubscribeContent {
  List<ISchedule> getSchedules();
  Map getParameters();
  String getActionReference();
}
