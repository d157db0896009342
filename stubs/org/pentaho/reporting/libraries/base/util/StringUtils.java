// Stand-in for the host reporting library's string helper.
package org.pentaho.reporting.libraries.base.util;

public class StringUtils {
  public static boolean isEmpty(String s) {
    return s == null || s.trim().isEmpty();
  }
}
