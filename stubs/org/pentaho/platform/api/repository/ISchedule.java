// Stand-in for the host's schedule a subscription runs on.
package org.pentaho.platform.api.repository;

public interface ISchedule {
  String getId();
  String getTitle();
}
