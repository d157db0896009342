/*
 * Converts between chart type enum values and the display labels used for them, and provides a
 * shared series colour palette. The two conversion methods must use identical label strings,
 * because parsing matches labels with exact equals.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.schema.report.ChartTypeEnum;

import java.awt.Color;
import java.io.Serializable;

public final class ChartStyles implements Serializable {
	
	private static final long serialVersionUID = 4412240684014314250L;

	public static String getChartTypeName(final ChartTypeEnum chartType) {
		// Chart types not in the switch, such as SCATTER, get this default label; a null chartType
		// throws NullPointerException from the switch.
		String chartTypeName = "Vertical Bar";
		switch (chartType) {
			case VERTICAL_BAR:
				chartTypeName = "Vertical Bar";
				break;
			case STACKED_VERTICAL_BAR:
				chartTypeName = "Stacked Vertical Bar";
				break;
			case HORIZONTAL_BAR:
				chartTypeName = "Horizontal Bar";
				break;
			case STACKED_HORIZONTAL_BAR:
				chartTypeName = "Stacked Horizontal Bar";
				break;
			case LINE:
				chartTypeName = "Line";
				break;
			case STACKED_AREA:
				chartTypeName = "Stacked Area";
				break;
			case MULTIPLE_PIE:
				// This exact spelling must match the one in parseChartType, or pie charts will not
				// round-trip.
				chartTypeName = "Mulitple Pie";
				break;
		}
		
		return chartTypeName;
	}
	
	public static ChartTypeEnum parseChartType(final String chartTypeName) {
		// Any label that matches none of the branches falls back to VERTICAL_BAR; a null name
		// throws NullPointerException from equals.
		ChartTypeEnum chartType = ChartTypeEnum.VERTICAL_BAR;
		if (chartTypeName.equals("Vertical Bar")) {
			chartType = ChartTypeEnum.VERTICAL_BAR;
		} else if (chartTypeName.equals("Stacked Vertical Bar")) {
			chartType = ChartTypeEnum.STACKED_VERTICAL_BAR;
		} else if (chartTypeName.equals("Horizontal Bar")) {
			chartType = ChartTypeEnum.HORIZONTAL_BAR;
		} else if (chartTypeName.equals("Stacked Horizontal Bar")) {
			chartType = ChartTypeEnum.STACKED_HORIZONTAL_BAR;
		} else if (chartTypeName.equals("Line")) {
			chartType = ChartTypeEnum.LINE;
		} else if (chartTypeName.equals("Stacked Area")) {
			chartType = ChartTypeEnum.STACKED_AREA;
		} else if (chartTypeName.equals("Mulitple Pie")) {
			chartType = ChartTypeEnum.MULTIPLE_PIE;
		}
		
		return chartType;
	}
	
	/**
	 * Thirty fixed colours, with black as the final entry.
	 */
	public static final Color[] seriesPalette = new Color[] {
	    new Color(0x0000cc),
	    new Color(0x0d8ecf),
	    new Color(0xb0de09),
	    new Color(0xfcd202),
	    new Color(0xff6600),
	    new Color(0xcd0d74),
	    new Color(0xcc0000),
	    new Color(0x00cc00),
	    new Color(0x650cd0),
	    new Color(0x3a3a3a),
	    new Color(0x7272e3),
	    new Color(0x79c1e4),
	    new Color(0xd3ed77),
	    new Color(0xfde673),
	    new Color(0xffaa72),
	    new Color(0xe379b2),
	    new Color(0xe37272),
	    new Color(0x72e372),
	    new Color(0xaa79e5),
	    new Color(0x929292),
	    new Color(0x00007a),
	    new Color(0x07547b),
	    new Color(0x698405),
	    new Color(0x967c01),
	    new Color(0x983B00),
	    new Color(0x7a0745),
	    new Color(0x7a0000),
	    new Color(0x007a00),
	    new Color(0x3c077b),
	    
	    /* Black */
	    new Color(0x000000),
	};
}
