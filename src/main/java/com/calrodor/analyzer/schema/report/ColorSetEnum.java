/*
 * XML enumeration of colour sets used by ChartOptions for scatter charts, converted by exact
 * constant name.
 */
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ColorSetEnum")
@XmlEnum
public enum ColorSetEnum {

	RYG, RYB, BLUE, GRAY;

	public String value() {
		return name();
	}

	public static ColorSetEnum fromValue(String v) {
		return valueOf(v);
	}

}
