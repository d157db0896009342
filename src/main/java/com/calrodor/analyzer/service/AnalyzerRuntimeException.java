package com.calrodor.analyzer.service;

import java.io.Serializable;

/**
 * <p>
 * Base class for Analyzer-specific runtime exceptions.
 * </p>
 */
public abstract class AnalyzerRuntimeException extends RuntimeException implements Serializable {
	private static final long serialVersionUID = -2089329134966001855L;

	/**
	 * ReportRuntimeException and ValidationException both extend this, so one catch covers either.
	 */
	public AnalyzerRuntimeException(String message) {
		super(message);
	}
}
