package com.calrodor.analyzer.service;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.report.AttributeInfo;
import com.calrodor.analyzer.report.QueryRequest;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;

/**
 * createReportRequest turns a connection and report definition into the QueryRequest that
 * runReport and getMembers both consume.
 */
public interface ReportService {

	/**
	 * Runs the specified report request.
	 * 
	 * @param request the report request to run
	 * @return the report data
	 */	
	public ReportData runReport(QueryRequest request);

	/**
	 * Member lists are fetched through the same QueryRequest type a report run uses.
	 */
	public ReportData getMembers(QueryRequest request, String filterString,
			boolean addNA, boolean addAll, int limit);

	public QueryRequest createReportRequest(OlapConnection olapConnection, ReportModel model);
	
	public String validateCalculatedMeasure(OlapConnection olapConnection, ReportModel model, String formula);

	/**
	 *  Sets the value for a specified report parameter.
	 *  
	 * @param model the analyzer report definition
	 * @param param the parameter
	 * @param value the value for the parameter
	 */
	public void setReportParameter(ReportModel model, AttributeInfo param, String[] value);
}
