// Stand-in for the host's locale settings: UTF-8 text and the JVM's default locale.
package org.pentaho.platform.util.messages;

import java.util.Locale;

public class LocaleHelper {
  public static String getSystemEncoding() {
    return "UTF-8";
  }

  public static Locale getLocale() {
    return Locale.getDefault();
  }
}
