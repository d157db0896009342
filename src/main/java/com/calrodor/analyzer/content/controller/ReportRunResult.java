/*
 * Serializable bean holding the client request id of a started report run and optional messages,
 * with a toString showing both.
 */
package com.calrodor.analyzer.content.controller;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Result of starting a report run: the client request id and any messages.
 */
public class ReportRunResult implements Serializable {

  private static final long serialVersionUID = -5694985941352453320L;

  /**
   * Set by ReportController to the client-facing id converted from the service request id.
   */
  String id;
  
  String messages;

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getMessages() {
    return messages;
  }

  public void setMessages(String messages) {
    this.messages = messages;
  }
   
  @Override
  public String toString() {
    return new ToStringBuilder(this)
    .append("id" ,id)
    .append("messages", messages)
    .toString();
  }
  
}
