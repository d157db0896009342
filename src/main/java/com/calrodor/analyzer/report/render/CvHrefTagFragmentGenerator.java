/*
 * Produces image-map link fragments that put the URL in a cvhref attribute, as given, instead of
 * the usual href.
 */
package com.calrodor.analyzer.report.render;

import java.io.Serializable;

import org.jfree.chart.imagemap.URLTagFragmentGenerator;

public class CvHrefTagFragmentGenerator implements Serializable, URLTagFragmentGenerator{

	private static final long serialVersionUID = -646341627288781465L;

	public String generateURLFragment(final String url) {
    	return " cvhref=\"" + url + "\"";
    }
}
