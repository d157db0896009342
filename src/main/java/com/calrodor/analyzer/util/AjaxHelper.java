/*
 * Builds the XML message bodies that answer AJAX requests, offers helpers for putting text into
 * JavaScript and HTML, and logs request and session contents for diagnosis. writeAjaxException and
 * writeAjaxMessage fill a Message and hand it to JaxbMarshaller.writeMessage, using the current
 * time in milliseconds as the ticket. The logging path runs logSessionState, then logRequestState
 * and logSessionAttributes, each passing every attribute through logObjectSerialization to measure
 * its serialized size. All members are static and share only the logger.
 */
package com.calrodor.analyzer.util;

import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.report.ReportProcessingException;
import com.calrodor.analyzer.report.ReportFailureException;
import com.calrodor.analyzer.report.ReportCancelledException;
import com.calrodor.analyzer.report.ReportException;
import com.calrodor.analyzer.schema.report.Message;
import com.calrodor.analyzer.schema.report.MessageType;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.owasp.esapi.ESAPI;

public class AjaxHelper implements Serializable {
  private static final long serialVersionUID = 2131011982753515369L;

  /**
   * Public and static, so other classes can log under the same category; getLog returns this same
   * instance.
   */
  public static final Log log = LogFactory.getLog(AjaxHelper.class);
  
  public static Log getLog() {
    return log;
  }

  /**
   * Logs the request first, then the session if there is one; passing false to getSession means
   * logging never creates a session.
   */
  public static void logSessionState(HttpServletRequest req) {
    logRequestState(req);
    HttpSession session = req.getSession(false);
    if (session != null) {
      logSessionAttributes(session);
    } else {
      log.error("No session for request");
    }
  }

  private static void logRequestState(HttpServletRequest req) {
    log.error("Cookie header present: " + (req.getHeader("Cookie") != null));
    log.error("request Method : " + req.getMethod());
    log.error("request PathInfo : " + req.getPathInfo());
    log.error("request PathTranslated : " + req.getPathTranslated());
    
    int cumulative = 0;
    Enumeration e = req.getAttributeNames();
    if (e.hasMoreElements()) {
      log.error("Request Objects:");
      log.error("Name:: Object.toString():: Raw Bytes:: Size (bytes)");
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        cumulative += logObjectSerialization(name, req.getAttribute(name));
      }
      log.error("Total Bytes: " + cumulative);
    } else {
      log.error("No objects in session");
    }
  }

  private static void logSessionAttributes(HttpSession session) {
    log.error("Session ID from session.getID : " + session.getId());
    log.error("LastAccessedTime: " + session.getLastAccessedTime());
    log.error("MaxInactiveInterval: " + session.getMaxInactiveInterval());
    int cumulative = 0;
    Enumeration e = session.getAttributeNames();
    if (e.hasMoreElements()) {
      log.error("Session Objects:");
      log.error("Name:: Object.toString():: Raw Bytes:: Size (bytes)");
      while (e.hasMoreElements()) {
        String name = (String) e.nextElement();
        cumulative += logObjectSerialization(name, session.getAttribute(name));
      }
      log.error("Total Bytes: " + cumulative);
    } else {
      log.error("No objects in session");
    }
  }

  /**
   * Measures an attribute by writing it to an in-memory Java serialization stream, reading it
   * back, and logging the name, the original's toString, the copy's toString and the byte count.
   * Failures on either side are logged and do not stop the caller's loop. A failed read leaves the
   * copy null, and a failed write still counts whatever bytes reached the buffer, such as the
   * stream header.
   */
  private static int logObjectSerialization(String name, Object o) {
    // write object to output stream
    ObjectOutputStream oos = null;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      oos = new ObjectOutputStream(baos);
      oos.writeObject(o);
    } catch (Exception e) {
      log.error("Error while streaming object<" + name + "> (" + e.getMessage() + ")");
    } finally {
      if (oos != null) {
        try {
          oos.flush();
        } catch (IOException ioe) {
        }
        try {
          oos.close();
        } catch (IOException ioe) {
        }
      }
    }
    // read object from input stream
    ObjectInputStream ois = null;
    Object o2 = null;
    try {
      ois = new ObjectInputStream(new ByteArrayInputStream(baos.toByteArray()));
      o2 = ois.readObject();
    } catch (Exception e) {
      log.error("Error while reading object<" + name + "> (" + e.getMessage() + ")");
    } finally {
      if (ois != null) {
        try {
          ois.close();
        } catch (IOException ioe) {
        }
      }
    }
    int cumulative = baos.size();
    log.error(name + ":: " + o + "::" + o2 + "::" + baos.size() + " bytes ");
    return cumulative;
  }

  /**
   * Generates a response to an ajax request, using ajax-message
   */
  public static void writeAjaxException(Throwable cause, OutputStream out, boolean friendlyClient) {
    // The same timestamp is logged as the ticket number and sent as the message ticket, so a
    // ticket shown to a user can be matched to its log entry.
    long time = System.currentTimeMillis();
    // Cancellations are not logged.
    if(!(cause instanceof ReportCancelledException)){
      log.error("Ticket Number: " + time);
      log.error("Exception in AJAX handler." , cause);
    }

    Message message = new Message();
    // These two types are tested before ReportException, so they get the localized
    // ReportLimitException text rather than their own message.
    if ((cause instanceof ReportProcessingException) || (cause instanceof ReportFailureException)) {

      message.setType(MessageType.ERROR);
      message.setDetails(AnalyzerLifecycleListener.getInstance().getLocalizationService().getString("ReportLimitException"));

    } else if (cause instanceof ReportException) {

      message.setType(MessageType.ERROR);
      message.setDetails(cause.getMessage());
    } else {
      message.setType(MessageType.EXCEPTION);
      // A friendly client gets the full stack trace rendered as HTML. Otherwise only the
      // exception's message is sent, and the details stay unset when that message is null.
      if (friendlyClient) {
        StringBuffer buf = new StringBuffer();
        buf.append("<pre class='errorBox'>");
        buf.append(stackTraceToHtml(cause));
        buf.append("</pre>");
        message.setDetails(buf.toString());
      } else {
        String causeMsg = cause.getMessage();
        if (causeMsg != null) {
          message.setDetails(causeMsg);
        }
      }
    }

    message.setId(cause.getClass().getSimpleName());
    message.setTicket(String.valueOf(time));
    try {
      // Marshalling failures are swallowed here and logged only at debug level, so the caller
      // never sees them.
      JaxbMarshaller.writeMessage(new BufferedWriter(new OutputStreamWriter(out)), message);
    } catch (Exception e) {
      log.debug("Error in marshalling AJAX message.", e);
    }
  }

  /**
   * Sends a message with any type, id and details chosen by the caller. Unlike writeAjaxException,
   * it flushes the writer it wraps around out and logs failures at error level.
   */
  public static void writeAjaxMessage(MessageType type, String id, String details, OutputStream out) {
    long time = System.currentTimeMillis();
    Message message = new Message();
    message.setType(type);
    message.setDetails(details);
    message.setId(id);
    message.setTicket(String.valueOf(time));
    try {
      PrintWriter pw = new PrintWriter(out);
      JaxbMarshaller.writeMessage(pw, message);
      pw.flush();
    } catch (Exception e) {
      log.error("Error in marshalling AJAX message.", e);
    }
  }

  /**
   * Puts a backslash before each double quote, single quote, backslash, newline and carriage
   * return; the cases fall through to default, so the character itself follows the backslash. For
   * example, a'b becomes a\'b. Null stays null and an empty string is returned unchanged.
   */
  public static String escapeJsString(String raw) {
    if (raw == null) {
      return null;
    }
    int length = raw.length();
    if (length == 0) {
      return raw;
    }

    StringBuffer buf = new StringBuffer(length + 4);
    for (int i = 0; i < length; i++) {
      char c = raw.charAt(i);
      switch (c) {
      case '"':
      case '\'':
      case '\\':
      case '\n':
      case '\r':
        buf.append('\\');
      default:
        buf.append(c);
      }
    }

    return buf.toString();
  }

  /**
   * General form of escapeJsString: each character found in escapeChars gets a backslash before
   * it, so escapeChars {'a'} turns bab into b\ab. The break stops at the first match, so a
   * duplicate in escapeChars still adds only one backslash.
   */
  public static String escapeChars(String raw, char[] escapeChars) {
    if (raw == null) {
      return null;
    }
    int length = raw.length();
    if (length == 0) {
      return raw;
    }
    StringBuffer buf = new StringBuffer(length + escapeChars.length);
    for (int i = 0; i < length; i++) {
      char c = raw.charAt(i);
      for (int e = 0; e < escapeChars.length; e++) {
        if (c == escapeChars[e]) {
          buf.append('\\');
          break;
        }
      }
      buf.append(c);
    }
    return buf.toString();
  }

  /**
   * Returns a script fragment that stops the action when the user cancels the dialog; escaping
   * keeps a quote in the message from ending the single-quoted literal, so it's becomes it\'s.
   */
  public static String confirmScript(String message) {
    return "if(!confirm('" + escapeJsString(message) + "')){ return false; }";
  }

  /**
   * HTML-encodes first, so the <br/> and &nbsp; added afterwards are not themselves encoded. Tabs
   * become four non-breaking spaces.
   */
  public static String stackTraceToHtml(Throwable cause) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(os);
    cause.printStackTrace(writer);
    writer.flush();
    String stacktrace = os.toString();
    if(stacktrace != null){
      stacktrace = ESAPI.encoder().encodeForHTML(stacktrace);
    }

    // The inserted <br/> contains no space, so the space replacement on the next line leaves it
    // intact, and the newline itself is kept after the tag.
    stacktrace = stacktrace.replace("\n", "\n<br/>");
    stacktrace = stacktrace.replace(" ", "&nbsp;");
    stacktrace = stacktrace.replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
    return stacktrace;
  }
}
