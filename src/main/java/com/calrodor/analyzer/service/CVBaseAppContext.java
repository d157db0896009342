/*
 * Holds the application context: the constructor registers the object as the static instance, the
 * Pentaho session is kept per thread, and configuration comes from the Spring bean named
 * "properties". The Spring context must be injected before any property lookup, because each
 * lookup fetches that bean from it. The typed lookups build on the single-argument getProperty and
 * return the default only when the key is absent.
 */
package com.calrodor.analyzer.service;

import java.io.Serializable;
import java.util.Properties;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class CVBaseAppContext implements AppContext, Serializable, ApplicationContextAware{

	private static final long serialVersionUID = 4615743877189120209L;
	/**
	 * Being a ThreadLocal, each thread sees only the session it set itself, so getSession throws
	 * on a thread that never called setSession.
	 */
	protected ThreadLocal<IPentahoSession> sessionHolder = new ThreadLocal<IPentahoSession>();
	private static AppContext instance;
	private ApplicationContext applicationContext;
	private IPluginResourceLoader resourceLoader;
	
	public CVBaseAppContext() {
	    	   
	    //singleton design pattern here
		instance = this;
	}

	public IPentahoSession getSession() {
		IPentahoSession session = null;
		session = sessionHolder.get();
		if (session == null) {
			throw new IllegalStateException("Pentaho session is missing from Analyzer app context.");
		}
		return session;
	}

	public void setSession(IPentahoSession session) {
		sessionHolder.set(session);
	}

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	public ApplicationContext getSpringContext(){
		return applicationContext;
	}	
	
	public static AppContext getInstance() {
		// Throws until at least one CVBaseAppContext has been constructed.
		if (instance == null){
			throw new IllegalStateException();
		}
		return instance;
	}

	public String getProperty(String name) {
		return ((Properties) applicationContext.getBean("properties")).getProperty(name);
	}

	public Properties getProperties() {
		return ((Properties) applicationContext.getBean("properties"));
	}

	public String getProperty(String name, String defaultValue) {
		String value = getProperty(name);
		return value != null ? value : defaultValue;
	}
	
	public int getIntProperty(String key, int defaultValue) {
		String value = getProperty(key);
		if (value == null) {
			return defaultValue;
		} else {
			// A value that is present but not numeric throws NumberFormatException instead of
			// falling back to the default.
			return Integer.valueOf(value);
		}
	}

	public boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = getProperty(key);
		if (value == null) {
			return defaultValue;
		} else {
			// Any other present value, such as "yes" or "1", yields false; "TRUE" yields true.
			return value.equalsIgnoreCase("true");
		}
	}
	public IPluginResourceLoader getResLoader(){
		// Without an injected loader, the platform's IPluginResourceLoader is looked up again on
		// every call.
		if(this.resourceLoader==null){
			return PentahoSystem.get(IPluginResourceLoader.class, null);
		}else{			
			return this.resourceLoader;
		}
	}
	
	public void setResLoader(IPluginResourceLoader resourceLoader){
		this.resourceLoader=resourceLoader;
	}

}
