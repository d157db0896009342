package com.calrodor.analyzer.util;

import com.calrodor.analyzer.service.AppContext;

import org.apache.commons.lang.StringUtils;

/**
 * Maps between the ids and file names the server uses and those shown to the client, and between
 * plain cube names and MDX cube references. The id and file name mappings are identities, so
 * toRequestId(toClientRequestId(x)) and resolveFileName(resolve(x)) give x back.
 */
public class ClientRequestIdResolver {

  public static String toRequestId(AppContext context, String clientRequestId) {
    return clientRequestId;
  }

  public static String toClientRequestId(AppContext context, String requestId) {
    return requestId;
  }

  public static String resolveRequestId(AppContext context, String clientRequestId) {
    return toRequestId(context, clientRequestId);
  }

  /**
   * The name under which the client asks for the temp file fileName.
   */
  public static String resolve(AppContext context, String fileName) {
    return fileName;
  }

  public static String resolveFileName(AppContext context, String clientFileName) {
    return clientFileName;
  }

  /**
   * "[Sales]" gives "Sales"; an escaped "]]" inside the brackets gives "]".
   */
  public static String toPlainName(String uniqueName) {
    if (uniqueName.startsWith("[") && uniqueName.endsWith("]")) {
      return uniqueName.substring(1, uniqueName.length() - 1).replace("]]", "]");
    }
    return uniqueName;
  }

  /**
   * The MDX reference of the cube with plain name cubeName: "Sales" gives "[Sales]".
   */
  public static String resolveCubeName(String cubeName) {
    return "[" + cubeName.replace("]", "]]") + "]";
  }

  /**
   * Drops trailing whitespace; null gives "".
   */
  public static String rtrim(String s) {
    return StringUtils.stripEnd(StringUtils.defaultString(s), null);
  }

}
