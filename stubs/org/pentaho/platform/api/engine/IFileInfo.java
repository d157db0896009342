// Stand-in for the host's file info: what the repository browser shows for a file.
package org.pentaho.platform.api.engine;

public interface IFileInfo {
  void setAuthor(String author);
  void setDescription(String description);
  void setDisplayType(String displayType);
  void setTitle(String title);
}
