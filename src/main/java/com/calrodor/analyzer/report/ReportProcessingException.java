/*
 * Unchecked exception wrapping a processing error cause, with the request's toString as its
 * message.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;

public class ReportProcessingException extends RuntimeException implements Serializable {

	private static final long serialVersionUID = -862059259326374536L;

	public ReportProcessingException(QueryRequest request, Throwable t) {
		super(request.toString(),  t);
	}
}
