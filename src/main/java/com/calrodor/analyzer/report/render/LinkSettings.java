package com.calrodor.analyzer.report.render;

import java.io.Serializable;

import mondrian.olap.Level;

//	information used to determine the behavior of a link request
class LinkSettings implements Serializable{
	private static final long serialVersionUID = 1823838442552672638L;
	/**
	 * A null level means there is no link filter; linkType then only decides the dashboard link
	 * text.
	 */
	ChartRenderer.LinkMode linkType;
	Level level;
	boolean flagged;
	int index;
}
