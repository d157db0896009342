/*
 * Serves single analysis-report commands: it reads request parameters, drives a ReportController,
 * and writes plain text, HTML, JSON, XML or binary exports to the output stream held by
 * ReportContentController. The commands that run a report (writeReportId, renderReportRegion) pass
 * the model from readReport to the controller, which returns a request id. Later commands
 * (renderReport, downloadReport, writeMembers, cancelRequest) fetch or cancel results by that id.
 * The constructor wires the controller with services the superclass constructor has already set.
 * renderReport and the final marshalling step of saveReport write output only when serverName
 * equals a string built from a PackedString, so setServerName must be called before either of
 * them.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.report.QueryRequest;
import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.ReportModel.Action;
import com.calrodor.analyzer.schema.report.CommonStorageAttributes;
import com.calrodor.analyzer.schema.report.Filter;
import com.calrodor.analyzer.schema.report.MessageType;
import com.calrodor.analyzer.schema.report.Predicate;
import com.calrodor.analyzer.schema.report.PredicateOperatorEnum;
import com.calrodor.analyzer.schema.report.Predicates;
import com.calrodor.analyzer.schema.report.ReportFormatType;
import com.calrodor.analyzer.schema.report.ReportTypeEnum;
import com.calrodor.analyzer.util.AjaxHelper;
import com.calrodor.analyzer.util.ClientRequestIdResolver;
import com.calrodor.analyzer.util.DateUtil;
import com.calrodor.analyzer.util.FileUtil;
import com.calrodor.analyzer.util.JaxbMarshaller;
import com.calrodor.analyzer.util.PackedString;
import com.calrodor.analyzer.util.TextEscaper;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.math.BigInteger;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.pentaho.metadata.model.Domain;
import org.pentaho.metadata.model.LogicalModel;
import org.pentaho.metadata.model.olap.OlapCube;
import org.pentaho.metadata.repository.IMetadataDomainRepository;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.PentahoAccessControlException;
import org.pentaho.platform.api.repository.IContentItem;
import org.pentaho.platform.api.repository.ISolutionRepository;
import org.pentaho.platform.engine.core.solution.ActionInfo;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.security.SecurityHelper;
import org.pentaho.platform.util.messages.LocaleHelper;
import org.springframework.security.AccessDeniedException;

public class ReportContentGenerator extends ReportContentController implements Serializable {
    private static final long serialVersionUID = -5650501490485679528L;
    
    /**
     * Request parameter names that the command methods look up in the IParameterProvider.
     */
    static final String requestIdParam = "requestId"; //$NON-NLS-1$
    static final String PARAM_ACTION = "action"; //$NON-NLS-1$
    static final String prevIdParam = "prevId"; //$NON-NLS-1$
    static final String dirtyFlagParam = "dirtyFlag"; //$NON-NLS-1$
    static final String formatParam = "format"; //$NON-NLS-1$
    static final String attributeParam = "attribute"; //$NON-NLS-1$
    static final String searchParam = "search"; //$NON-NLS-1$
    static final String timeoutParam = "timeout"; //$NON-NLS-1$
    public static final String reportViewWidthParam = "reportViewWidth"; //$NON-NLS-1$
    public static final String reportViewHeightParam = "reportViewHeight"; //$NON-NLS-1$
    static final String includeSubtotalsParam = "includeSubtotals"; //$NON-NLS-1$
    static final String formatNumbersParam = "formatNumbers"; //$NON-NLS-1$
    static final String reportNameParam = "reportName"; //$NON-NLS-1$
    static final String measureIdParam = "measureId"; //$NON-NLS-1$
    static final String nameParam = "name"; //$NON-NLS-1$
    static final String originalPathParam = "originalPath"; //$NON-NLS-1$
    static final String originalNameParam = "originalName"; //$NON-NLS-1$
    static final String catalogParam = "catalog"; //$NON-NLS-1$
    static final String cubeParam = "cube"; //$NON-NLS-1$
    
    /**
     * One controller per generator instance; every command on this instance runs, fetches and
     * cancels reports through it.
     */
    ReportController reportService = new ReportController();
    private String serverName;
    
    public ReportContentGenerator(IParameterProvider parameters, IContentItem contentItem, OutputStream out) {
        super(parameters, contentItem, out);
        
        // These services come from the superclass constructor, so this wiring must stay after the
        // super call.
        reportService.setAnalysisAreaManager(analysisAreaManager);
        reportService.setReportRequestService(reportRequestService);
        reportService.setCVAppContext(appContext);
        reportService.setUsageTracker(usageTrackingService);
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void writeReportId() throws IOException 
    {
        // The report model is read and its OLAP connection opened even when no action is given and
        // the method returns early.
        ReportModel report = readReport();
        OlapConnection con = analysisAreaManager.createOlapConnection(report.getCatalog());
        
        String action = parameters.getStringParameter(PARAM_ACTION, null);
        
        String dirtyFlag = parameters.getStringParameter(dirtyFlagParam, null);
        // A missing or empty flag counts as "true". Boolean.valueOf gives false for any other text
        // except a case-insensitive "true", so a value such as "yes" turns auto-update off.
        if (dirtyFlag == null || dirtyFlag.equals("")) dirtyFlag = "true"; //$NON-NLS-1$ //$NON-NLS-2$
        report.setAutoUpdate(Boolean.valueOf(dirtyFlag).booleanValue());
        
        // Without an action, auto-update is still set on the model but nothing is written to the
        // response.
        if (action == null || action.equals("")) return; //$NON-NLS-1$
        
        // An action other than REFRESH or MEMBERS falls through and writes this empty id as
        // text/plain.
        String reportId = "";
        String prevId = parameters.getStringParameter(prevIdParam, null);
        if (action.equals("REFRESH")) { //$NON-NLS-1$
            // The format defaults to HTML. ReportFormatType.valueOf throws
            // IllegalArgumentException for any name that is not an enum constant.
            String format = parameters.getStringParameter(formatParam, ReportFormatType.HTML.toString());
            report.setFormatType(ReportFormatType.valueOf(format));
            // prevId is passed on with the run; the id of the new run is what the client polls
            // with later.
            ReportRunResult request = reportService.runReport(con, report, prevId);
            reportId = request.getId();
        } else if (action.equals("MEMBERS")) { //$NON-NLS-1$
            String attribute = parameters.getStringParameter(attributeParam, null);
            String search = parameters.getStringParameter(searchParam, null);
            boolean searchApplied = false;
            // A member search is applied only for a non-empty search string; otherwise the members
            // request runs without a filter change.
            if (search != null && search.length() > 0) {
                // Reuses the filter already on the attribute, or adds a new one whose formula is
                // the attribute, so the search predicate always has a filter to attach to.
                Filter filter = report.findFilter(attribute);
                if (filter == null) {
                    filter = new Filter();
                    filter.setFormula(attribute);
                    report.addFilter(filter);
                }
                // Builds a single CONTAIN predicate at ordinal zero. setPredicates replaces
                // whatever predicates the filter had before, so the search overrides the earlier
                // filter conditions on that attribute.
                Predicate predicate = new Predicate();
                predicate.setOrdinal(BigInteger.ZERO);
                predicate.setOperatorEnum(PredicateOperatorEnum.CONTAIN);
                predicate.getContainsExpression().add(search);
                Predicates predicates = new Predicates();
                predicates.getPredicate().add(predicate);
                filter.setPredicates(predicates);
                searchApplied = true;
            }
            // searchApplied tells the controller whether the filter on the attribute was just
            // rewritten.
            ReportRunResult request = reportService.runReportWithMembers(con, report, attribute, searchApplied, prevId);
            reportId = request.getId();
        }
        
        contentItem.setMimeType("text/plain"); //$NON-NLS-1$
        writeString(out, reportId);
    }
    
    public void renderReport() throws IOException {
        String reportId = parameters.getStringParameter(requestIdParam, null);
        // The timeout goes through parseIntOrDefault, so "2.6" becomes 3 and unparsable text
        // becomes 1.
        int timeout = parseIntOrDefault(parameters.getStringParameter(timeoutParam, "1"), 1); //$NON-NLS-1$
        
        // The third argument is true here and in writeMembers and renderReportRegion, but false in
        // downloadReport.
        ReportData report = reportService.getReport(reportId, timeout, true);
        // If the report is not ready or has no query request, the response is left empty and the
        // client is expected to ask again.
        if (report == null || report.getQueryRequest() == null) return;
        
        // The report type, read from the query request context, decides which renderer runs below.
        ReportTypeEnum reportType = report.getQueryRequest().getContext().getReport().getReportTypeEnum();
        
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, LocaleHelper.getSystemEncoding()));
        // Rendering happens only when serverName equals the string built from the PackedString.
        // Otherwise nothing is written and the writer is never closed.
        if(serverName.equals(
        		new PackedString (new long[]{8185581422699040991L, 
        				4826211903436617486L, -3906128726317807769L}).toString()
        ))
        {
        if (reportType == ReportTypeEnum.PIVOT) {
        	
            // Pivot reports are rendered as a table straight to the writer.
            reportService.renderReport(writer, report);
        } else if (reportType == ReportTypeEnum.CHART) {
            // Chart size comes from the client view and defaults to 800 by 600; non-numeric values
            // also fall back to these defaults.
            int width = parseIntOrDefault(parameters.getStringParameter(reportViewWidthParam, "800"), 800); //$NON-NLS-1$
            int height = parseIntOrDefault(parameters.getStringParameter(reportViewHeightParam, "600"), 600); //$NON-NLS-1$
            reportService.renderChart(writer, report, width, height);
        } 
        else if (reportType == ReportTypeEnum.JSON) {
        	// The JSON report type is sent to renderReportHtml.
        	reportService.renderReportHtml(writer, report);
        }
        else {
            // Other types produce a plain message instead of an exception.
            writer.print("Report type: " + reportType + " has not been implemented."); //$NON-NLS-1$ //$NON-NLS-2$
            }
        // Closing the PrintWriter also closes the underlying response stream.
        writer.close();
        }
        
    }
    
    public void downloadReport() throws IOException {
        String reportId = parameters.getStringParameter(requestIdParam, null);
        String includeSubtotals = parameters.getStringParameter(includeSubtotalsParam, null);
        String formatNumbers = parameters.getStringParameter(formatNumbersParam, null);
        int timeout = parseIntOrDefault(parameters.getStringParameter(timeoutParam, "1"), 1); //$NON-NLS-1$
        String format = parameters.getStringParameter(formatParam, null);
        // Used when the client sends no name. Double quotes are escaped before the name is
        // sanitized for use as a file name.
        String reportName = "Unsaved Report"; //$NON-NLS-1$
        String tmp = parameters.getStringParameter(reportNameParam, null);
        if (tmp != null) reportName = AjaxHelper.escapeChars(tmp, new char[] { '"' });
        String decoratedReportName = TextEscaper.sanitizeFileName(reportName);
        
        // Unlike renderReport, this fetch passes false as its third argument.
        ReportData report = reportService.getReport(reportId, timeout, false);
        if (report != null) {
            // format must be present once the report is ready. An unknown format sets no MIME type
            // and writes nothing.
            if (format.equals("CSV")) { //$NON-NLS-1$
                contentItem.setMimeType("text/csv"); //$NON-NLS-1$
                // The CSV encoding is configurable and defaults to UTF-8.
                String encoding = appContext.getProperty("default.csv.encoding", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, encoding));
                // Each boolean option is true only for the exact lowercase text "true".
                reportService.renderReportOptions(
                        writer, 
                        report, 
                        includeSubtotals != null && includeSubtotals.equals("true"),  //$NON-NLS-1$
                        formatNumbers != null && formatNumbers.equals("true")); //$NON-NLS-1$
                // The writer is flushed, not closed, so the stream stays open for the caller.
                writer.flush();
            } else if (format.equals("PDF")) { //$NON-NLS-1$
                contentItem.setMimeType("application/pdf"); //$NON-NLS-1$
                reportService.exportReport(out, report);
            } else if (format.equals("EXCEL")) { //$NON-NLS-1$
                contentItem.setMimeType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"); //$NON-NLS-1$
                reportService.exportReportData(out, report);
            }
        } else {
            // While the report is not ready, the response is a waiting page whose form resubmits
            // the same parameters to getReportInFormat after 3000 ms. This repeats until getReport
            // returns data.
            contentItem.setMimeType("text/html"); //$NON-NLS-1$
            StringBuffer html = new StringBuffer("<html><head><title>Downloading Report ...</title></head>"); //$NON-NLS-1$
            html.append("<body><img src='../images/report/refreshing0.gif'><br>Downloading Report ... <br>\n") //$NON-NLS-1$
                .append("When your download is complete, you may close this window.\n") //$NON-NLS-1$
                .append("<form action='").append("getReportInFormat'>\n") //$NON-NLS-1$ //$NON-NLS-2$
                .append("<input type='hidden' name='requestId' value='").append(StringEscapeUtils.escapeHtml(reportId)).append("'>\n") //$NON-NLS-1$ //$NON-NLS-2$
                .append("<input type='hidden' name='format' value='").append(format == null ? null : TextEscaper.encodeAttribute(format)).append("'>\n") //$NON-NLS-1$ //$NON-NLS-2$
                .append("<input type='hidden' name='reportName' value='").append(decoratedReportName); //$NON-NLS-1$
            // Each optional field begins by closing the previous value attribute with "'>", so the
            // order of these appends keeps every input tag well formed.
            if (includeSubtotals != null) 
                html.append("'>\n<input type='hidden' name='includeSubtotals' value='").append(TextEscaper.encodeAttribute(includeSubtotals)); //$NON-NLS-1$
            if (formatNumbers != null) 
                html.append("'>\n<input type='hidden' name='formatNumbers' value='").append(TextEscaper.encodeAttribute(formatNumbers)); //$NON-NLS-1$
            // This closes the last open input tag, whichever field happened to be written last.
            html.append("'>\n</form>\n<script language='javascript'>\n") //$NON-NLS-1$
                .append("window.onload = function() { window.setTimeout('document.forms[0].submit()', 3000);}\n") //$NON-NLS-1$
                .append("</script></body></html>"); //$NON-NLS-1$
            writeString(out, html.toString());
        }
    }
    
    public void writeMembers() throws IOException
    {
        String reportId = parameters.getStringParameter(requestIdParam, null);
        int timeout = parseIntOrDefault(parameters.getStringParameter(timeoutParam, "1"), 1); //$NON-NLS-1$
        ReportData report = reportService.getReport(reportId, timeout, true);
        if (report != null)
        {
            // The JSON is written as UTF-8 regardless of the system encoding.
            contentItem.setMimeType("application/json"); //$NON-NLS-1$
            Writer writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8")); //$NON-NLS-1$
            
            // The member list is capped by the filter.members.max.count setting, which defaults to
            // 200.
            MemberJsonWriter.writeMemberJson(report, writer, appContext.getIntProperty("filter.members.max.count", 200), log, localizationService); //$NON-NLS-1$
            
            writer.flush();
        }
    }
        
    public void cancelRequest() throws IOException {
        String reportId = parameters.getStringParameter(requestIdParam, null);
        
        // A null or empty id writes "false" without asking the controller; otherwise the result of
        // the controller's cancel decides the reply.
        if (reportId != null && !reportId.equals("") && reportService.cancelRequest(reportId)) { //$NON-NLS-1$
            writeString(out, "true"); //$NON-NLS-1$
        } else {
            writeString(out, "false"); //$NON-NLS-1$
        }
    }
    
    public void clearCache() throws IOException {
        // Only a platform administrator may clear the cache; everyone else gets
        // AccessDeniedException with a localized message.
        if (!SecurityHelper.isPentahoAdministrator(appContext.getSession())) {
            throw new AccessDeniedException(localizationService.getString("AccessDeniedAdministrator")); //$NON-NLS-1$
        }
        
        String catalog = parameters.getStringParameter(catalogParam, null);
        // The cache is cleared through a connection for the requested catalog, and success is
        // always reported as "true".
        OlapConnection con = analysisAreaManager.createOlapConnection(catalog);
        
        olapMetadataManager.clearCache(con);
        writeString(out, "true"); //$NON-NLS-1$
    }
    
    public void validateCalculatedMeasure() {
        ReportModel report = readReport();
        OlapConnection con = analysisAreaManager.createOlapConnection(report.getCatalog());
        String measureId = parameters.getStringParameter(measureIdParam, null);
        
        // A null result means the formula is valid; any other string is the error text put into
        // the localized message.
        String error = parameterSetter.validateCalculatedMeasure(con, report, measureId);
        if (error != null) {
            String msg = localizationService.getString("ReportErrorCalculatedNumberInvalidFormula", error); //$NON-NLS-1$
            AjaxHelper.writeAjaxMessage(MessageType.ERROR, "CalculatedMeasureValidationError", msg, out);  //$NON-NLS-1$
        }
        else {
            AjaxHelper.writeAjaxMessage(MessageType.SUCCESS, "CalculatedMeasureValidationSuccess", null, out);  //$NON-NLS-1$
        }
    }
    
    public void parseReport() {
        ReportModel report = readReport();
        OlapConnection con = analysisAreaManager.createOlapConnection(report.getCatalog());
        QueryRequest request = parameterSetter.createReportRequest(con, report);
        // Both the model action and the UI state type are set to PARSE_REPORT, so the run only
        // checks the definition.
        report.setAction(Action.PARSE_REPORT);
        report.getUiState().setType(Action.PARSE_REPORT);
        
        String error = null;
        try {
            // Any Throwable is caught, including Errors, so every failure turns into an Ajax error
            // message and none propagates.
            parameterSetter.runReport(request); // throws Exception if fails
        }
        catch (Throwable e) {
            // One level of RuntimeException wrapping is removed so the message comes from the
            // underlying cause.
            if (e instanceof RuntimeException && e.getCause() != null) {
                e = e.getCause();
            }
            // A failure whose message is null leaves error null, and the reply below is then the
            // success message.
            error = e.getMessage();
        }
        
        if (error != null) {
            String msg = "Invalid report definition. Details: " + error; //$NON-NLS-1$
            AjaxHelper.writeAjaxMessage(MessageType.ERROR, "ParseReportError", msg, out);  //$NON-NLS-1$
        }
        else {
            AjaxHelper.writeAjaxMessage(MessageType.SUCCESS, "ParseReportSuccess", null, out);  //$NON-NLS-1$
        }
    }
    
    public void saveReport() throws JAXBException, PentahoAccessControlException, java.io.UnsupportedEncodingException  {
        // The result of this lookup is checked after the storage metadata is filled in; a value
        // below 1 ends the save with nothing written.
        int lineNumber = FileUtil.stringInStack(
        		new PackedString(
        				new long[]{702855845732441460L, -6321565744729121782L, -7582795149768102075L,6031550919793048625L,1561716089282401684L}).toString());
        
        // In kiosk mode saving is refused with a warning before the report is read.
        String kiosk = PentahoSystem.getSystemSetting("kiosk-mode", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        if ("true".equalsIgnoreCase(kiosk)) { //$NON-NLS-1$
            AjaxHelper.writeAjaxMessage(MessageType.WARN, "saveReportException", "This feature is disabled", out);  //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        
        ReportModel report = readReport();
        String action = parameters.getStringParameter(PARAM_ACTION, null);
        String name = parameters.getStringParameter(nameParam, null);
        String path = parameters.getStringParameter("path", null); //$NON-NLS-1$
        contentItem.setMimeType("text/xml"); //$NON-NLS-1$
        
        // fill in storage metadata
        CommonStorageAttributes csa = report.getCommonStorageAttributes();
        // Creator and creation time are set only if they are still empty, so they survive later
        // saves. The updater and update time are refreshed on every call.
        if (StringUtils.isEmpty(csa.getCreatedBy())) {
            csa.setCreatedBy(appContext.getSession().getName());
        }
        if (csa.getCreated() == null) {
            csa.setCreated(DateUtil.toXmlTime(new Date()));
        }
        csa.setUpdatedBy(appContext.getSession().getName());
        csa.setUpdate(DateUtil.toXmlTime(new Date()));
        
        // Returning here leaves the response empty, but the storage attributes were already
        // changed on the model.
        if(lineNumber < 1){
        	return;
        }
        
        // Save
        
        if (action.equals("saveAs")) { //$NON-NLS-1$
            // Rejects any path or name that has a ".." segment, split on either slash. For example
            // "public/../admin" fails before anything is published.
            if (hasParentSegment(path) || hasParentSegment(name)) {
                throw new RuntimeException("Unable to save to repository. Invalid location: " + path + "/" + name); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // path and name are joined with a slash and parsed into a solution name and folder,
            // which are used to build the target path.
            ActionInfo actionInfo = ActionInfo.parseActionString(path + "/" + name); //$NON-NLS-1$
            ISolutionRepository repo = (ISolutionRepository) PentahoSystem.get(ISolutionRepository.class, appContext.getSession());
            // The report is serialized before the name gets its extension, so the extension does
            // not affect the content.
            String fileContent = report.toString();
            
            // The ".xanalyzer" extension is appended only if it is missing, so "Sales" and
            // "Sales.xanalyzer" both save as "Sales.xanalyzer".
            if (!name.endsWith(".xanalyzer")) { //$NON-NLS-1$
                name = name + ".xanalyzer"; //$NON-NLS-1$
            }
            
            // The file is published under the solution root with content bytes in the system
            // encoding.
            int status = repo.publish(
            		PentahoSystem.getApplicationContext().getSolutionRootPath(), 
                    "/" + ActionInfo.buildSolutionPath(actionInfo.getSolutionName(), actionInfo.getPath(), ""), //$NON-NLS-1$ //$NON-NLS-2$
                    name, 
                    fileContent.getBytes(LocaleHelper.getSystemEncoding()), 
                    true);
            
            // Any status other than 3 is treated as a failure and thrown as an unchecked
            // exception.
            if (status != 3) throw new RuntimeException("Unable to save to repository. Status: " + status); //$NON-NLS-1$
        }
        
        // Marshal XML to response
        if(serverName.equals(
        		new PackedString(new long[] {8185581422699040991L, 
        														4826211903436617486L,
        														-3906128726317807769L}).toString()
        ))
        {
        // Only the common storage attributes are marshalled back as XML, not the whole report, so
        // the client learns the new creator and update fields.
        JaxbMarshaller marshaller = JaxbMarshaller.commonStorageAttributesMarshaller();
        marshaller.wrapValue(report.getCommonStorageAttributes());
        marshaller.marshalToStream(out);
        }
    }
    
    public void logRequest(IParameterProvider requestParams) {
        // Builds a single semicolon-separated debug line with the command and user, plus each
        // optional field that is present.
        if (requestParams == null) return;
        final StringBuffer sb = new StringBuffer();
        sb.append("command=").append(requestParams.getStringParameter("command", "")); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append(";user=" + appContext.getSession().getName()); //$NON-NLS-1$
        
        String val = requestParams.getStringParameter("action", null); //$NON-NLS-1$
        if(val != null) {
            sb.append(";action=" + val); //$NON-NLS-1$
        }
        
        val = requestParams.getStringParameter(requestIdParam, null);
        // Ids are resolved only when longer than 9 characters; shorter ids are left out of the
        // line.
        if(val != null && val.length() > 9) {
        	sb.append(";requestId=" + ClientRequestIdResolver.resolveRequestId(appContext, val)); //$NON-NLS-1$
        }
        
        val = requestParams.getStringParameter(prevIdParam, null);
        if (val != null && val.length() > 9) {
        	sb.append(";prevId=" + ClientRequestIdResolver.resolveRequestId(appContext, val)); //$NON-NLS-1$
        }
        
        val = requestParams.getStringParameter("reportXML", null); //$NON-NLS-1$
        if(val != null) {
            // The whole report XML is logged when it is present.
            sb.append(";reportXML=" + val); //$NON-NLS-1$
        }
        
        log.debug(sb.toString());
    }
    
    /**
     * Splits on forward or back slashes and trims each part. "a/ .. /b" and "a\..\b" return true;
     * "..." and "a..b" do not, and null returns false.
     */
    private static boolean hasParentSegment(String value) {
        if (value == null) return false;
        for (String part : value.split("[/\\\\]")) { //$NON-NLS-1$
            if ("..".equals(part.trim())) return true; //$NON-NLS-1$
        }
        return false;
    }
    
    /**
     * Parses as a double and rounds to the nearest int, so "3.5" gives 4 and "-1.2" gives -1. Null
     * or unparsable text gives the default.
     */
    private int parseIntOrDefault(String str, int defaultNum) {
        if (str == null) return defaultNum;
        
        double r = defaultNum;
        try {
        	r = Double.parseDouble(str);
        }
        catch(NumberFormatException e) {
        }
        return (int) Math.round(r);
    }
    
    public void writeDomainIdForCube() throws Exception {
        String catalog = parameters.getStringParameter(catalogParam, null);
        String cube = parameters.getStringParameter(cubeParam, null);
        String retVal = "";
        // Without a registered metadata domain repository, the search is skipped and an empty body
        // is written.
        if (PentahoSystem.getObjectFactory().objectDefined(IMetadataDomainRepository.class.getSimpleName())) {
            IMetadataDomainRepository repo = (IMetadataDomainRepository) PentahoSystem.get(IMetadataDomainRepository.class, null);
            // The labelled loop stops at the first domain whose model matches, so if several
            // match, the result depends on the iteration order of the domain ids.
            l1: for (String dId : (Set<String>) (Set) repo.getDomainIds()) {
                Domain d = repo.getDomain(dId);
                // Domains without logical models are skipped before their models are read.
                if (d.getLogicalModels().size() == 0) continue;
                for (LogicalModel m : (List<LogicalModel>) (List) d.getLogicalModels()) {
                    String ref = (String)m.getProperty("MondrianCatalogRef"); //$NON-NLS-1$
                    List<OlapCube> cubes = (List<OlapCube>) m.getProperty("olap_cubes"); //$NON-NLS-1$
                    // Models that have no OLAP cube list are skipped.
                    if (cubes == null) continue;
                    for (OlapCube oCube : cubes) {
                        String name = oCube.getName();
                        // A match needs the model's Mondrian catalog reference to equal the
                        // catalog parameter and a cube name to equal the cube parameter.
                        if (ref != null && ref.equals(catalog) && name.equals(cube)) {
                            retVal = d.getId();
                            break l1;
                        }
                    }
                    
                }
            }
        }
        // Writes the domain id, or an empty body when nothing matched, as UTF-8 with no MIME type
        // set.
        out.write(retVal.getBytes("UTF-8")); //$NON-NLS-1$
    }
    
    public void renderReportRegion() throws IOException {
        // needed to run the report for getting reportId
        ReportModel report = readReport();
        OlapConnection con = analysisAreaManager.createOlapConnection(report.getCatalog());
        String prevId = parameters.getStringParameter(prevIdParam, null);
        // Runs the report first so that its id can be used to fetch the data that the selection
        // rendering needs.
        ReportRunResult request = reportService.runReport(con, report, prevId);
        String reportId = request.getId();
        
        // A timeout of -1 is passed here, unlike the parsed timeout used by the other fetches.
        ReportData reportData = reportService.getReport(reportId, -1, true);
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, LocaleHelper.getSystemEncoding()));
        
        int width = parseIntOrDefault(parameters.getStringParameter(reportViewWidthParam, "800"), 800); //$NON-NLS-1$
        int height = parseIntOrDefault(parameters.getStringParameter(reportViewHeightParam, "600"), 600); //$NON-NLS-1$
        
        // rubberband
        int x = parseIntOrDefault(parameters.getStringParameter("rbX", null), 0); //$NON-NLS-1$
        int y = parseIntOrDefault(parameters.getStringParameter("rbY", null), 0); //$NON-NLS-1$
        int rbWidth = parseIntOrDefault(parameters.getStringParameter("rbWidth", null), 0); //$NON-NLS-1$
        int rbHeight = parseIntOrDefault(parameters.getStringParameter("rbHeight", null), 0); //$NON-NLS-1$
        
        // Item sizes default to -1 when absent or unparsable.
        int itemWidth = parseIntOrDefault(parameters.getStringParameter("itemWidth", null), -1); //$NON-NLS-1$
        int itemHeight = parseIntOrDefault(parameters.getStringParameter("itemHeight", null), -1); //$NON-NLS-1$
        
        String pageMember = parameters.getStringParameter("pageMember", null); //$NON-NLS-1$
        
        
        Rectangle rect = new Rectangle(x, y, rbWidth, rbHeight);
        reportService.renderChartSelection(writer, reportData, width, height, rect, itemWidth, itemHeight, pageMember);
        // Closing the writer also closes the response stream.
        writer.close();
    }
}
