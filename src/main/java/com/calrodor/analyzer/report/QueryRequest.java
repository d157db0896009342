/*
 * Bundles one query run: the session, the OLAP source, the main report model plus any child
 * models, a generated ID, the MDX text and, once set, the Mondrian query. cancel stops that query
 * if setQuery has been called, then marks the main model's UI state cancelled. Connection access
 * is delegated to the OLAP source.
 */
package com.calrodor.analyzer.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mondrian.olap.Connection;
import mondrian.olap.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.util.UUIDUtil;

import com.calrodor.analyzer.content.OlapConnection;

public class QueryRequest implements Serializable {
	private static final long serialVersionUID = 2197344316145593643L;
	private static Log log = LogFactory.getLog(QueryRequest.class);
	private ReportModel context;
	private Query query;
	private IPentahoSession session;
	private OlapConnection olapSource;
	private String requestId;
	private String mdx;
	private List<ReportModel> childContexts = new ArrayList<ReportModel>();

	public QueryRequest(IPentahoSession session, OlapConnection olapSource, ReportModel context){
		this.context = context;
		this.session = session;
		// Each request gets a fresh UUID, which toString and getID expose.
		this.requestId = UUIDUtil.getUUIDAsString();
		this.olapSource = olapSource;
	}

	public void addChildContext(ReportModel context){
		this.childContexts.add(context);
	}

	public void cancel(){
		// Before setQuery is called, only the UI state is marked cancelled.
		if (query!=null)
			query.cancel();
		context.getUiState().markCancelled();
		String s = context.getUiState().toString();
		log.debug(s);
	}
	
	public ReportModel getContext() {
		return context;
	}
	
	public void setQuery(Query query){
		this.query = query;
	}
	
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("Request ID: ");
		buf.append(requestId);
		return buf.toString();
	}

	public String getID(){
		return requestId;
	}
	
	public IPentahoSession getSession(){
		return this.session;
	}

	public OlapConnection getOlapSource(){
		return this.olapSource;
	}
	public int getContextCount() {
		// Counts the main model plus the children; two child contexts give 3.
		return 1 + this.childContexts.size();
	}

	public Connection getConnection(){
		return olapSource.getConnection();
	}

	public String getMdx() {
		return mdx;
	}

	public void setMdx(String mdx) {
		this.mdx = mdx;
	}
	
	
}
