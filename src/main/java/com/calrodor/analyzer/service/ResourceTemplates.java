package com.calrodor.analyzer.service;

import java.util.ResourceBundle;

/**
 * Localized text is offered as a ResourceBundle, a JSON bundle and single keyed strings with
 * substitution parameters.
 */
public interface ResourceTemplates {
	String translateTemplate(String html);
	ResourceBundle getBundle();
	String getTemplate(String scope, boolean translate);
	String getJSONBundle();
	/**
	 * Gets the localized String resource for the given key.
	 *  
	 * @param key the properties key
	 * @param params parameters to use for template substitution
	 * @return String value for the translated key
	 */
	String getString(String key, Object... params);
}
