/*
 * Supplies localized text from the plugin's resources/messages bundle, which is loaded through the
 * app context's plugin resource loader. getString formats one entry with MessageFormat, and
 * translateTemplate replaces @{key} placeholders with bundle values. getTemplate loads a template
 * file and can translate it, while getJSONBundle exports every entry as one JSON object.
 * setCVAppContext must be called first, because every lookup goes through the app context.
 */
package com.calrodor.analyzer.service.impl;

import com.calrodor.analyzer.content.AnalyzerContentGenerator;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.ResourceTemplates;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.pentaho.platform.api.engine.IPluginResourceLoader;

/**
 * Localization class which reads the values from the plugin's message resource bundle and
 * translates the templates as per the values configured for the localization
 */
public class LocalizationServiceImpl implements ResourceTemplates, Serializable{
	
	private static final long serialVersionUID = 375526348881699576L;

	/**
	 * Each key is the match minus the leading "@{" and trailing "}", so "@{title.main}" looks up
	 * title.main. quoteReplacement keeps any $ or \ in a value literal, and a missing key throws
	 * MissingResourceException.
	 */
	public String translateTemplate(String str){
		final ResourceBundle bundle = getBundle();
		Matcher matcher = placeholderPattern.matcher(str);
		StringBuffer buff = new StringBuffer();
		while(matcher.find()){
			final String ph = matcher.group();
			matcher.appendReplacement(buff, Matcher.quoteReplacement(bundle.getString(ph.substring(2,ph.length()-1))));
		}
		matcher.appendTail(buff);
		return buff.toString();
	}
	/* matches placeholders of the form @{property_name} */
	private Pattern placeholderPattern = Pattern.compile("@\\{([\\w\\.]+)\\}");

    public ResourceBundle getBundle() {
        IPluginResourceLoader resLoader = appContext.getResLoader();
        final String bundleLocation = "resources/messages";
        ResourceBundle bundle = resLoader.getResourceBundle(LocalizationServiceImpl.class, bundleLocation);
        String cacheStr = appContext.getProperty("localizationService.cache.resource.bundle");
        // When the property is exactly "false", the cache is cleared after loading, so later loads
        // re-read the bundle; this call still returns the bundle it already loaded.
        if(cacheStr!=null && cacheStr.equals("false") )
        {
           ResourceBundle.clearCache();
        }
        return bundle;
    }

	public void setCVAppContext(AppContext ctx)
	{
    this.appContext = ctx;
	}

	/**
	 * MessageFormat replaces {0}, {1} and so on with the arguments, and a single quote in a bundle
	 * value starts quoted text rather than printing itself.
	 */
	public String getString(String key, Object... arguments) {

		return MessageFormat.format(
				getBundle().getString(key),
				arguments);
	}

    @Override
    public String getTemplate(final String id, boolean translate) {
        IPluginResourceLoader resLoader = appContext.getResLoader();
        String resourceAsString = null;

        try {
          // Templates are resolved against AnalyzerContentGenerator's class under templates/. The
          // UnsupportedEncodingException from reading is rethrown unchecked.
          resourceAsString = resLoader.getResourceAsString(AnalyzerContentGenerator.class, "templates/" + id);
          if (translate) {
            resourceAsString = translateTemplate(resourceAsString);
          }
        } catch (UnsupportedEncodingException e) {
          throw new RuntimeException(e.toString(), e);
        } 
        return resourceAsString;
    }

	private AppContext appContext;
	
    public String getJSONBundle() {
      JSONObject json = new JSONObject();
      try {
        ResourceBundle bundle = getBundle();
        final Set<String> keys = bundle.keySet();
        for( String key : keys ) {
          json.put(key,bundle.getString(key));
        }
      } catch (Exception e) {
        throw new RuntimeException(e.toString(), e);
      }
      return json.toString();
    }
}
