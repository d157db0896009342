// Stand-in for the host's unique id source.
package org.pentaho.platform.util;

import java.util.UUID;

public class UUIDUtil {
  public static String getUUIDAsString() {
    return UUID.randomUUID().toString();
  }
}
