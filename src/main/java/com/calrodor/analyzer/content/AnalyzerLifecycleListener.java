/*
 * Holds the plugin's Spring context and exposes it through a static singleton so other classes can
 * fetch service beans by fixed names. init builds a PluginApplicationContext from /beans.xml
 * rooted at the solution's system/analyzer/ folder. setApplicationContext installs a ready context
 * instead. unLoaded closes the context and clears the singleton only if it still points at this
 * listener. Each getter does a fresh getBean lookup and cast, so a misconfigured bean fails at
 * call time.
 */
package com.calrodor.analyzer.content;

import com.calrodor.analyzer.report.ReportRequestService;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.OlapConnectionProvider;
import com.calrodor.analyzer.service.ReportService;
import com.calrodor.analyzer.service.ResourceTemplates;
import com.calrodor.analyzer.service.UsageTrackingService;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.service.impl.OlapMetaDataManager;

import java.io.Serializable;

import org.pentaho.platform.api.engine.IPluginLifecycleListener;
import org.pentaho.platform.api.engine.PluginLifecycleException;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class AnalyzerLifecycleListener implements Serializable, IPluginLifecycleListener {
  private static final long serialVersionUID = -4081612386140943023L;
  
  /**
   * A single static slot shared by all callers; the last init or setApplicationContext call wins.
   */
  private static AnalyzerLifecycleListener instance;
  private ApplicationContext applicationContext;
  
  @Override
  public void init() throws PluginLifecycleException {
    String solutionPath = PentahoSystem.getApplicationContext().getSolutionPath( "system/analyzer/" );
    // The instance is assigned before the context is built. If the constructor throws, getInstance
    // still returns this listener while applicationContext keeps its previous value.
    instance = this;
    applicationContext = new PluginApplicationContext(solutionPath, new String[] { "/beans.xml" });
  }
  
  public void setApplicationContext( PluginApplicationContext context ) {
    instance = this;
    applicationContext = context;
  }
  
  @Override
  public void loaded() throws PluginLifecycleException {
  }

  @Override
  public void unLoaded() throws PluginLifecycleException {
    if (applicationContext instanceof ConfigurableApplicationContext) {
      ((ConfigurableApplicationContext) applicationContext).close();
    }
    applicationContext = null;
    // The identity check keeps an unload of an older listener from clearing a newer one.
    if (instance == this) {
      instance = null;
    }
  }
  
  public static AnalyzerLifecycleListener getInstance() {
    if (null != instance) {
      return instance;
    }
    // Thrown, with no message, before init or setApplicationContext has run, and after unLoaded.
    throw new IllegalStateException();
  }
  public AppContext getCVAppContext() {
    return (AppContext) applicationContext.getBean("CVAppContext");
  }
  public OlapConnectionProvider getOlapConnectionManager() {
    return (OlapConnectionProvider) applicationContext.getBean("olapConnectionManager");
  }
  public AnalysisAreaManager getAnalysisAreaManager() {
    return (AnalysisAreaManager) applicationContext.getBean("analysisAreaManager");
  }
  public ReportRequestService getReportRequestService() {
    return (ReportRequestService) applicationContext.getBean("reportRequestService");
  }
  public ReportService getReportManager() {
    return (ReportService) applicationContext.getBean("reportManager");
  }
  public UsageTrackingService getUsageTrackingService() {
    return (UsageTrackingService) applicationContext.getBean("usageTracker");
  }
  public OlapMetaDataManager getOlapMetaDataManager() {
    return (OlapMetaDataManager) applicationContext.getBean("olapMetaDataManager");
  }
  public ResourceTemplates getLocalizationService() {
    return (ResourceTemplates) applicationContext.getBean("localizationService");
  }
  
}
