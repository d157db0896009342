/*
 * Spring XML application context for the plugin. It loads bean files from the classpath but
 * resolves "plugin:" locations against the plugin's folder on disk. The constructor checks that
 * folder, sets the class loader, and only then refreshes, so the overridden resource lookup
 * already has solutionPath when the bean files are read.
 */
package com.calrodor.analyzer.content;

import java.io.File;
import java.io.Serializable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.StandardChartTheme;
import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class PluginApplicationContext extends ClassPathXmlApplicationContext implements Serializable {
  private static final long serialVersionUID = 196275945427943137L;
  
  private String solutionPath;
  
  public PluginApplicationContext( String solutionPath, String[] configPath  ) throws BeansException {
    // Passing false defers the refresh. solutionPath and the class loader must be set first
    // because getResourceByPath runs during refresh.
    super(configPath, false);
    this.solutionPath = solutionPath;
    
    File solutionDirectory = new File( solutionPath );
    if( !solutionDirectory.isDirectory() ) {
      throw new IllegalStateException( "Unable to load plugin Spring context.  Invalid plugin path: "+solutionDirectory.getAbsolutePath() );
    }
    
    setClassLoader( this.getClass().getClassLoader()  );
    
    refresh();
    
    // use the legacy JFreeChart theme
    ChartFactory.setChartTheme( StandardChartTheme.createLegacyTheme() );

  }
  
  @Override
  protected Resource getResourceByPath(String location) {
    // For example, "plugin:reports/a.xml" resolves to reports/a.xml under solutionPath. A missing
    // file throws instead of returning a resource that does not exist.
    if( location.indexOf( "plugin:" ) == 0 ) {
      // resolve the path relative to the plugin directory
      location = location.substring("plugin:".length() );
      File r = new File( solutionPath, location );
      if( r.exists() ) {
        return new FileSystemResource( r );
      }
      else {
        throw new IllegalStateException( "Unable to load plugin resource: "+r.getAbsolutePath() );
      }
    } else {
      return super.getResourceByPath(location);
    }
  }
  
}
