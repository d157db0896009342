/*
 * Writes platform audit records for report runs and failures. Each log call emits two entries that
 * share the report's request id: first an instance_start entry holding a summary of the report
 * definition, then an instance_end or instance_failed entry with the format type or error message
 * and the total duration. The summary joins the catalog, the cube and the deduplicated formulas of
 * visible measures, row and column attributes and filters with "~". Both summary and message are
 * cut to 1024 characters. The audit path is the report's folder, or a fixed new-report label when
 * none is stored.
 */
package com.calrodor.analyzer.service;

import com.calrodor.analyzer.content.AnalyzerContentGenerator;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.RequestTiming;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Filter;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.Path;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.engine.core.audit.AuditHelper;

public class UsageTrackingService implements Serializable {
	private static final long serialVersionUID = 2282682602780539952L;
	private AnalysisAreaManager analysisAreaManager;
	private static final String APP_NAME = "Analyzer";

	public static enum UsageEvent {
		runReport, reportException, downloadCSV, downloadPDF, downloadXLS
	}

	private String getMeasureLabel(Measure measure) {
		return measure.getFormula();
	}
   
	private String getAttributeLabel(Attribute attribute) {
		return attribute.getFormula();
	}

	private String createReportDefinitionSummary(ReportModel report) {
		// The set drops duplicate formulas, such as an attribute placed on both rows and columns,
		// but a HashSet has no defined order, so formula order in the summary can vary.
		Set<String> result = new HashSet<String>();

		for (Measure vm: report.getVisibleMeasures()) {
			result.add(getMeasureLabel(vm));
		}

		for (Attribute a : report.getRowAttributeList()) {
			result.add(getAttributeLabel(a));
		}

		for (Attribute a : report.getColumnAttributeList()) {
			result.add(getAttributeLabel(a));
		}

		if (report.getFilters() != null) {
			for (Filter f : report.getFilters()) {
				result.add(f.getFormula());
			}
		}

		//Now, create the output without the requestId, this way, we can compare report defintitions
		StringBuffer sb = new StringBuffer();
		// The request id is left out so that two runs of the same definition give the same text;
		// for example, catalog C, cube K and one measure formula M give C~K~M.
		sb.append(report.getCatalog()).append("~").append(report.getCube());
		for (String s : result) {
			sb.append("~").append(s);
		}
		return sb.toString();
	}

	public void logRunReport(IPentahoSession session, ReportModel report) {
		// The UI state supplies the request id that links both audit entries, and it also supplies
		// the total duration.
		RequestTiming timing = report.getUiState();
		// log report definition
		AuditHelper.audit(session.getId(), session.getName(), getPath(report), AnalyzerContentGenerator.class.getName(), APP_NAME, "instance_start", 
				timing.getRequestId(), UsageTrackingService.this.truncateTo1024(createReportDefinitionSummary(report)), 0, null);
		// log report stats
		AuditHelper.audit(session.getId(), session.getName(), getPath(report), AnalyzerContentGenerator.class.getName(), APP_NAME, "instance_end", 
				timing.getRequestId(), report.getFormatType().toString(), timing.getTotalDuration(), null);
	}
	
	public void logReportException(IPentahoSession session, ReportModel report, String message) {
		RequestTiming timing = report.getUiState();
		// log report definition
		AuditHelper.audit(session.getId(), session.getName(), getPath(report), AnalyzerContentGenerator.class.getName(), APP_NAME, "instance_start", 
				timing.getRequestId(), UsageTrackingService.this.truncateTo1024(createReportDefinitionSummary(report)), 0, null);
		// log report stats
		AuditHelper.audit(session.getId(), session.getName(), getPath(report), AnalyzerContentGenerator.class.getName(), APP_NAME, "instance_failed", 
				timing.getRequestId(), truncateTo1024(message), timing.getTotalDuration(), null);
	}

	public void setAnalysisAreaManager(AnalysisAreaManager analysisAreaManager) {
		this.analysisAreaManager = analysisAreaManager;
	}
	
	private String getPath(ReportModel model) {
		final String NEW_REPORT_NAME = "New Analyzer Report";
		Path path = model.getCommonStorageAttributes().getPath();
		// A null path, a null folder and an empty folder all map to the new-report label.
		if (path == null || path.getFolder() == null || path.getFolder().length() == 0) {
			return NEW_REPORT_NAME;
		} else {
			return path.getFolder();
		}
	}
	
	private String truncateTo1024(String value) {
		if (value == null) {
			return null;
		} else {
			// Keeps the first 1024 characters; shorter values come back whole, and null stays
			// null.
			return value.substring(0, Math.min(1024, value.length()));
		}
	}
}
