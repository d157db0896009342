/*
 * Shared single instance that builds Path objects from a folder and name and renders one as
 * folder, '/', name, e.g. "/public" and "sales" give "/public/sales".
 */
package com.calrodor.analyzer.service.impl;

import com.calrodor.analyzer.schema.report.Path;

import java.io.Serializable;

public class PathFactory implements Serializable {

  private static final long serialVersionUID = 3122564274353333276L;

  @SuppressWarnings("hiding")
  private static PathFactory instance = new PathFactory();
  
  /**
   * Protected, so subclasses remain possible while callers go through getInstance.
   */
  protected PathFactory() {
    // Nothing to do    
  }
  
  public static PathFactory getInstance() {
    return instance;
  }
  
  public Path createPath(String folder, String name) {
    Path path = new Path();
    path.setFolder(folder);
    path.setName(name);
    return path;
  }

  public String toPathString(Path path) {
    return path.getFolder() + '/' + path.getName(); 
  }
}
