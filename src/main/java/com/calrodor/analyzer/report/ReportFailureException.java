/*
 * Unchecked exception wrapping a report failure cause, with the request's toString as its message.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;

public class ReportFailureException extends RuntimeException implements Serializable {
	
	private static final long serialVersionUID = 6923647144888034999L;

	public ReportFailureException(QueryRequest request, Throwable t) {
		super(request.toString(),  t);
	}
}
