// Stand-in for the host's file info bean.
package org.pentaho.platform.engine.core.solution;

import org.pentaho.platform.api.engine.IFileInfo;

public class FileInfo implements IFileInfo {
  private String author;
  private String description;
  private String displayType;
  private String title;

  public void setAuthor(String author) { this.author = author; }
  public String getAuthor() { return author; }
  public void setDescription(String description) { this.description = description; }
  public String getDescription() { return description; }
  public void setDisplayType(String displayType) { this.displayType = displayType; }
  public String getDisplayType() { return displayType; }
  public void setTitle(String title) { this.title = title; }
  public String getTitle() { return title; }
}
