/*
 * Declares opening Mondrian connections by id and clearing a catalog's Mondrian cache.
 */
package com.calrodor.analyzer.service;

import mondrian.olap.Connection;

public interface OlapConnectionProvider {
	public void clearMondrianCache(String catalogRef);
	public Connection getConnection(String id);
}
