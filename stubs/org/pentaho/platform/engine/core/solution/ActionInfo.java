// Stand-in for the host's action location: joins and splits "solution/path/action".
package org.pentaho.platform.engine.core.solution;

public class ActionInfo {
  private final String solutionName;
  private final String path;
  private final String actionName;

  public ActionInfo(String solutionName, String path, String actionName) {
    this.solutionName = solutionName;
    this.path = path;
    this.actionName = actionName;
  }

  /** Joins the parts that are neither null nor empty with single slashes. */
  public static String buildSolutionPath(String solution, String path, String action) {
    StringBuilder result = new StringBuilder();
    for (String part : new String[] { solution, path, action }) {
      if (part != null && !part.isEmpty()) {
        result.append('/').append(part);
      }
    }
    return result.toString().replaceAll("/+", "/").replaceAll("^/|/$", "");
  }

  /** First segment = solution, last = action, the ones between = path. */
  public static ActionInfo parseActionString(String actionString) {
    String s = actionString.replaceAll("/+", "/").replaceAll("^/|/$", "");
    int first = s.indexOf('/');
    int last = s.lastIndexOf('/');
    if (first < 0) {
      return new ActionInfo(s, "", "");
    }
    return new ActionInfo(s.substring(0, first), first == last ? "" : s.substring(first + 1, last), s.substring(last + 1));
  }

  public String getSolutionName() {
    return solutionName;
  }

  public String getPath() {
    return path;
  }

  public String getActionName() {
    return actionName;
  }
}
