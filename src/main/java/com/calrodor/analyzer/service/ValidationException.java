package com.calrodor.analyzer.service;

import java.io.Serializable;

/**
 * <p>
 * Class to represent user model validation exceptions.
 * </p>
 */
public class ValidationException extends AnalyzerRuntimeException implements Serializable {
	private static final long serialVersionUID = -3018087190795881354L;

	/**
	 * Only a message is kept; no cause can be attached.
	 */
	public ValidationException(String message) {
		super(message);
	}

}
