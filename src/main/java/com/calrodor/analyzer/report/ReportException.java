/*
 * Unchecked exception for report failures, built from a message alone or from a message with its
 * underlying cause.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;

public class ReportException extends RuntimeException implements Serializable {

  private static final long serialVersionUID = 658254996998086954L;

  public ReportException( String message ) {
    super( message );
  }

  public ReportException( String message, Throwable cause ) {
    super( message, cause );
  }
}
