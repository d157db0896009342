/*
 * Value object for the properties of a calculated member: toString renders the quoted name, an
 * optional format string and the solve order as clause text, and compareTo orders by those three
 * fields.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.MdxBuilder2;

import java.io.Serializable;

public class CalculatedMemberDefinition implements Serializable, Comparable<CalculatedMemberDefinition> {
	
	private static final long serialVersionUID = -3276922319052235155L;

	private String uniqueName;
	private String formatString;
	private int solveOrder;

	public void setSolveOrder(int solveOrder) {
		this.solveOrder = solveOrder;
    }

	public CalculatedMemberDefinition(String uniqueName, String formatString, int solveOrder) {
		this.uniqueName = uniqueName;
		this.formatString = formatString;
		this.solveOrder = solveOrder;
	}

	/**
	 * Orders by uniqueName, then formatString, then solveOrder; the reference checks skip
	 * compareTo when both fields point to the same string.
	 */
	@Override
	public int compareTo(CalculatedMemberDefinition that) {
		int cmp = 0;

		if (cmp == 0 && this.uniqueName != that.uniqueName)
			cmp = this.uniqueName.compareTo(that.uniqueName);

		if (cmp == 0 && this.formatString != that.formatString)
			cmp = this.formatString.compareTo(that.formatString);

		if (cmp == 0)
			cmp = this.solveOrder - that.solveOrder;

		return cmp;
	}

	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("'").append(MdxBuilder2.escapeQuotes(uniqueName)).append("'");
		if (formatString != null) {
			result.append(", FORMAT_STRING = ");
			// A value starting with the prefix is emitted raw with the prefix cut off, so it acts
			// as an expression; anything else is escaped and quoted, e.g. "#,##0" becomes
			// FORMAT_STRING = '#,##0'.
			if (formatString.indexOf("FORMAT_EXPRESSION_") == 0)
				result.append(formatString.substring("FORMAT_EXPRESSION_".length()));
			else
				result.append("'").append(MdxBuilder2.escapeQuotes(formatString)).append("'");
		}
		
		result.append(", SOLVE_ORDER=").append(solveOrder);

		return result.toString();
	}
}
