/*
 * XML enumeration of the four chart legend placements; value and fromValue use the exact constant
 * name.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ChartLegendPositionEnum")
@XmlEnum
public enum ChartLegendPositionEnum {

	TOP, RIGHT, BOTTOM, LEFT;

	public String value() {
		return name();
	}

	public static ChartLegendPositionEnum fromValue(String v) {
		return valueOf(v);
	}

}
