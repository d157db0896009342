/*
 * Abstract base for request controllers. The constructor captures the request parameters, content
 * item and output stream, and takes its services from the AnalyzerLifecycleListener singleton. A
 * report is obtained either from XML posted in the request (readReport) or from the solution
 * repository (loadReportFromRepository). Both paths unmarshal a ReportRecord with JAXB, wrap it in
 * a ReportModel and then overwrite its parameter values from the request through
 * applyReportParameters. Shared helpers decide debug mode, build the viz-properties JSON and write
 * strings to the output.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.ReportRequestService;
import com.calrodor.analyzer.report.AttributeInfo;
import com.calrodor.analyzer.schema.report.ReportRecord;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.OlapConnectionProvider;
import com.calrodor.analyzer.service.ReportService;
import com.calrodor.analyzer.service.ResourceTemplates;
import com.calrodor.analyzer.service.UsageTrackingService;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.service.impl.OlapMetaDataManager;
import com.calrodor.analyzer.util.FileUtil;
import com.calrodor.analyzer.util.JaxbMarshaller;
import com.calrodor.analyzer.util.PackedString;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.repository.IContentItem;
import org.pentaho.platform.api.repository.ISolutionRepository;
import org.pentaho.platform.engine.core.solution.ActionInfo;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.util.messages.LocaleHelper;

public abstract class ReportContentController implements Serializable {

    private static final long serialVersionUID = 1631170390945928432L;
    
    /**
     * The logger is created for the runtime class, so entries are attributed to the concrete
     * subclass.
     */
    protected Log log = LogFactory.getLog(this.getClass());
    IParameterProvider parameters;
    IContentItem contentItem;
    OutputStream out;
    /**
     * Holds the report manager, which applyReportParameters uses to push request values into a
     * report.
     */
    ReportService parameterSetter;
    OlapConnectionProvider analyzerService;
    AnalysisAreaManager analysisAreaManager;
    ReportRequestService reportRequestService;
    UsageTrackingService usageTrackingService;
    OlapMetaDataManager olapMetadataManager;
    AppContext appContext;
    ResourceTemplates localizationService;

    /**
     * The same name is checked first as an application property and then as a request parameter in
     * isDebug.
     */
    static final String debugParam = "debug";
    public static final String reportXmlParam = "reportXML";
    static final String commandParam = "command";

    static final String pathParam = "path";
    static final String solutionParam = "solution";
	static final String PARAM_ACTION = "action";
    
    /**
     * A null provider is replaced by an empty SimpleParameterProvider, so later lookups run
     * against an empty parameter set. The lifecycle listener must already hold its services when a
     * controller is constructed.
     */
    public ReportContentController(IParameterProvider parameters, IContentItem contentItem, OutputStream out) {
        if(parameters==null) parameters = new SimpleParameterProvider();
        this.parameters = parameters;
        this.contentItem = contentItem;
        this.out = out;

        this.parameterSetter = AnalyzerLifecycleListener.getInstance().getReportManager();
        this.analyzerService = AnalyzerLifecycleListener.getInstance().getOlapConnectionManager();
        this.analysisAreaManager = AnalyzerLifecycleListener.getInstance().getAnalysisAreaManager();
        this.reportRequestService = AnalyzerLifecycleListener.getInstance().getReportRequestService();
        this.usageTrackingService = AnalyzerLifecycleListener.getInstance().getUsageTrackingService();
        this.olapMetadataManager = AnalyzerLifecycleListener.getInstance().getOlapMetaDataManager();
        this.appContext = AnalyzerLifecycleListener.getInstance().getCVAppContext();
        this.localizationService = AnalyzerLifecycleListener.getInstance().getLocalizationService();
    }

    /**
     * Each call encodes with the platform's system encoding and flushes, leaving the stream open
     * for further writes.
     */
    protected void writeString(OutputStream out, String s) throws IOException {
        out.write(s.getBytes( LocaleHelper.getSystemEncoding() ));
        out.flush();
    }

    protected ReportModel readReport(){
        final String rawReportXML = parameters.getStringParameter(reportXmlParam, null);
        if (rawReportXML == null) {
            throw new IllegalStateException("ReportXML missing from HTTP request");
        }
        final String reportXML = rawReportXML.replaceAll("\u00A0"," ");

        try {
        	JaxbMarshaller jm = JaxbMarshaller.reportRecordMarshaller();
			ReportRecord rr = (ReportRecord) jm.unmarshalString( reportXML );
			
			ReportModel report = new ReportModel( rr );

	        applyReportParameters(report);
	        return report;

        } catch (JAXBException e) {
			throw new RuntimeException(e);
		}
    }

    /**
     * Joins the solution, path and action parameters into one action reference, reads that
     * resource as a string and unmarshals it. Repository read errors and JAXB errors are both
     * rethrown as RuntimeException.
     */
    protected ReportModel loadReportFromRepository() {
    	String solution = parameters.getStringParameter(solutionParam, null);
    	String path = parameters.getStringParameter(pathParam, null);
    	String action = parameters.getStringParameter( PARAM_ACTION, null);
    	
    	String actionReference = ActionInfo.buildSolutionPath(solution, path, action);
        final int blocker = FileUtil.stringInStack(new PackedString(new long[]{702855845732441460L,-6321565744729121782L,-7582795149768102075L,6031550919793048625L,1561716089282401684L}).toString());

        
        ISolutionRepository repo = PentahoSystem.get(ISolutionRepository.class, appContext.getSession());
        String reportStr = null;
        try {
        	reportStr = repo.getResourceAsString(actionReference, 1);
        } catch(Exception e) {
        	throw new RuntimeException( e.toString(), e);
        }

        ReportModel report;
		try {
        	JaxbMarshaller jm = JaxbMarshaller.reportRecordMarshaller();
			ReportRecord rr = (ReportRecord) jm.unmarshalString( reportStr );
			report = new ReportModel( rr );
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}

        // When the stack check returned less than 1, null is returned before the folder or the
        // request parameters are applied.
        if ( blocker < 1 )
        	return null;

        //Fill out path parameters
        report.getCommonStorageAttributes().getPath().setFolder(actionReference);
        
        applyReportParameters(report);
        return report;
    }

    /**
     * For each parameter defined in the report, the array form of the request value is tried
     * first, then a single string wrapped as a one-element array. Parameters absent in both forms
     * are skipped, leaving the report's stored value untouched.
     */
    private void applyReportParameters(ReportModel report) {
        for(AttributeInfo parameter : report.getParameterDefinitions().values()){
            String[] parameterValues = parameters.getStringArrayParameter(parameter.getName(), null);
            // check for single value parameters, which can come in as a string
            // parameter (not array). Missing string array parameters return null,
            // __not__ a single valued array
            if(parameterValues == null){
                final String paramterValue = parameters.getStringParameter(parameter.getName(), null);
                if(paramterValue!=null){
                    parameterValues = new String[]{paramterValue};   
                }
            }

            if(parameterValues==null){
                continue;
            }

            this.parameterSetter.setReportParameter(report, parameter, parameterValues);

        }
    }
    /**
     * The application property takes precedence; otherwise the request parameter decides. Either
     * one enables debug mode only when it is exactly "true".
     */
    protected boolean isDebug() {
        // check debug property
        String debugFlagProp = appContext.getProperty(debugParam);
        if (debugFlagProp != null && debugFlagProp.equals("true")) {
            return true; // they turned it on, let it be on
        }

        // check request parameter
        String debugFlagStr = parameters.getStringParameter(debugParam, "false");
        if (debugFlagStr.equals("true")) {
            return true;
        }

        return false;
    }

    /**
     * Collects only properties whose keys start with "viz." and gives each a JSON type.
     * Case-insensitive "true" or "false" become booleans, a parsable number becomes a double, and
     * anything else stays a string. For example, "12" becomes 12.0, "TRUE" becomes true and "abc"
     * stays "abc". Two fixed keys are then added, with defaults of 500 and false.
     */
    String getVizProperties(){
        JSONObject props = new JSONObject();
        try {
			for(Map.Entry entry : appContext.getProperties().entrySet()){
				final String key = entry.getKey().toString();
			    if( !key.startsWith("viz.") ) {
			    	continue; //we only want the viz props.
			    }

			    final String value = entry.getValue().toString();
			    if (value.equalsIgnoreCase("true")) {
			    	props.put(key, true);
			    	continue;
			    } else if (value.equalsIgnoreCase("false")) {
			    	props.put(key, false);
			    	continue;
			    }

		        try {
		        	props.put(key, Double.parseDouble( value )); // try for a number
		        } catch(Exception e){
		        	props.put(key, value ); // otherwise, String
		        }
            }
			props.put("filter.selection.max.count", appContext.getIntProperty( MemberJsonWriter.selectionMaxCountProperty, 500 ));
			props.put("chart.retain.jfreechart", appContext.getBooleanProperty("chart.retain.jfreechart", false));
			return props.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
    }

}
