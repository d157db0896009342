/*
 * XML enumeration of chart kinds, with ChartOptions defaulting to VERTICAL_BAR; value and
 * fromValue convert by exact constant name, and unknown names throw IllegalArgumentException.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ChartTypeEnum")
@XmlEnum
public enum ChartTypeEnum {

	VERTICAL_BAR, STACKED_VERTICAL_BAR, PCT_STACKED_VERTICAL_BAR, HORIZONTAL_BAR, STACKED_HORIZONTAL_BAR, PCT_STACKED_HORIZONTAL_BAR, LINE, STACKED_AREA, MULTIPLE_PIE, SCATTER, CUSTOM;

	public String value() {
		return name();
	}

	public static ChartTypeEnum fromValue(String v) {
		return valueOf(v);
	}

}
