/*
 * Captures the output of two Mondrian loggers into one in-memory HTML buffer for the latest report
 * run and serves it as HTML. startLog first detaches any previous appender, then attaches a fresh
 * writer-backed appender for administrators, or whenever the platform is not yet initialized.
 * appendError writes a failure into that same writer, and getLogHtml reads the buffer. The static
 * fields are shared by every caller, and startLog and appendError change them while holding a lock
 * on the message constant.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;
import java.io.StringWriter;

import mondrian.rolap.RolapConnection;
import mondrian.rolap.RolapUtil;

import org.apache.log4j.HTMLLayout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.security.SecurityHelper;

import com.calrodor.analyzer.report.mdx.MdxBuilder;
import com.calrodor.analyzer.util.FileUtil;

public class QueryLog implements Serializable {

	private static final long serialVersionUID = -1497505625825550991L;

	static StringBuffer logBuffer;
	static StringWriter logWriter;
	static WriterAppender logAppender;

	private static Logger logger = Logger.getLogger(RolapConnection.class);
	private static Logger rolapUtilLogger = Logger.getLogger(RolapUtil.class);
	
	final static String EMPTY_LOG_MESSAGE = 
		"<h1>The query log is empty.  Please note that only the last " +
		"report executed by a systen user will be logged.</h1>";
	
	public static String getLogHtml(){
		if (logBuffer == null){
			return EMPTY_LOG_MESSAGE;
		}

		// Every match of MdxBuilder.newline becomes an HTML break; replaceAll treats that value as
		// a regular expression.
		return logBuffer.toString().replaceAll(MdxBuilder.newline, "<br/>");
	}

	public static void startLog(IPentahoSession session){
		// Tested outside the lock and again inside it, so the usual case with no appender skips
		// locking.
		if (logAppender != null){
			synchronized(EMPTY_LOG_MESSAGE){
				if (logAppender != null){
					rolapUtilLogger.removeAppender(logAppender);
					logger.removeAppender(logAppender);
					logAppender = null;
				}
			}
		}

		// Once the platform is initialized, a non-administrator returns here and leaves no log;
		// the previous appender has already been removed above.
		if (PentahoSystem.getInitializedOK() == true && SecurityHelper.isPentahoAdministrator(session) == false){
			return;
		}

		synchronized(EMPTY_LOG_MESSAGE){
			logWriter = new StringWriter();
			logAppender = new WriterAppender();
			HTMLLayout layout = new HTMLLayout();
			layout.setTitle("Last Analyzer Query Log");
			logAppender.setLayout(layout);	
			logAppender.setWriter(logWriter);
			logAppender.activateOptions();
			rolapUtilLogger.addAppender(logAppender);
			logger.addAppender(logAppender);
			rolapUtilLogger.setLevel(Level.DEBUG);
			logger.setLevel(Level.INFO);
			logBuffer = logWriter.getBuffer();
		}		
	}

	public static void appendError(IPentahoSession session, Throwable t){
		if (PentahoSystem.getInitializedOK() == true && SecurityHelper.isPentahoAdministrator(session) == false){
			return;
		}

		synchronized(EMPTY_LOG_MESSAGE){
			if (logWriter != null && t != null){
				FileUtil.writeQueryFailureToWriter(logWriter, t);
			}
			if (logWriter != null){
				logWriter.flush();
			}
		}		
	}

}
