/*
 * Unchecked exception carrying only a message; it extends RuntimeException directly, not the
 * Analyzer base.
 */
package com.calrodor.analyzer.service;

import java.io.Serializable;

public class ServiceException extends RuntimeException implements Serializable {
	private static final long serialVersionUID = 9160906855899967944L;

	public ServiceException(String message) {
		super(message);
	}

}
