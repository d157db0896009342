/*
 * Unchecked exception signalling a cancelled report, with the request's toString as its message.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;

public class ReportCancelledException extends RuntimeException implements Serializable {

	private static final long serialVersionUID = -8732992292601502227L;

	public ReportCancelledException(QueryRequest request) {
		super(request.toString());		
	}	
}
