/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;

public class AnalyzerException extends RuntimeException implements Serializable {
	private static final long serialVersionUID = 5987906214778352765L;

	public AnalyzerException(String msg){
		super(msg);
	}
	
}
