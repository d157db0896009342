/*
 * Declares access to the per-thread Pentaho session, the Spring context, a plugin resource loader,
 * and named configuration properties with typed lookups that fall back to a caller-supplied
 * default.
 */
package com.calrodor.analyzer.service;

import java.util.Properties;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.springframework.context.ApplicationContext;

public interface AppContext {
	public IPentahoSession getSession();
	public void setSession(IPentahoSession session);
	public ApplicationContext getSpringContext();
	public String getProperty(String name);
	public Properties getProperties();
	public int getIntProperty(String key, int defaultValue);
	public String getProperty(String name, String defaultValue);
	public IPluginResourceLoader getResLoader();
	public boolean getBooleanProperty(String key, boolean defaultValue);
}
