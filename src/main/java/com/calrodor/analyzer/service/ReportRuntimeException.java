/*
 * Unchecked exception carrying only a message, derived from the abstract Analyzer runtime
 * exception base.
 */
package com.calrodor.analyzer.service;

import java.io.Serializable;

/**
 * <p>
 * Analyzer-specific runtime exception.
 * </p>
 */
public class ReportRuntimeException extends AnalyzerRuntimeException implements Serializable {
	private static final long serialVersionUID = 3459134233330678141L;

	public ReportRuntimeException(String message) {
		super(message);
	}
}
