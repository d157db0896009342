/*
 * Renders the report editor as an HTML page for one OLAP catalog and cube, and saves reports back
 * to the solution repository. writeCubeMetadata starts from an empty ReportModel.
 * flushAndWriteReport starts from the report saved at the request's solution/path/action, and can
 * first clear the metadata cache and re-save it. Both serialize the report to XML and pass it to
 * writeEditorPage. That method looks up cube help over an OLAP connection and fills the
 * @{editorBean.*} placeholders of views/editor.html. It then localizes the result and writes it to
 * the output stream. setServerPort should be called before either entry point, because
 * writeEditorPage compares serverPort against a threshold before writing anything.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.content.AnalyzerContentGenerator;
import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.schema.CubeHelp;
import com.calrodor.analyzer.schema.report.CommonStorageAttributes;
import com.calrodor.analyzer.service.ValidationException;
import com.calrodor.analyzer.util.DateUtil;
import com.calrodor.analyzer.util.FileUtil;
import com.calrodor.analyzer.util.JaxbMarshaller;
import com.calrodor.analyzer.util.PackedString;
import com.calrodor.analyzer.util.TextEscaper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPluginResourceLoader;
import org.pentaho.platform.api.engine.PentahoAccessControlException;
import org.pentaho.platform.api.repository.IContentItem;
import org.pentaho.platform.api.repository.ISolutionRepository;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.security.SecurityHelper;
import org.pentaho.platform.util.messages.LocaleHelper;

/**
 * Writes a html page representing the editor
 *
 */
public class EditorPageController extends ReportContentController implements Serializable{

    private static final long serialVersionUID = -3235265684362967308L;

    /**
     * Request parameter names read by writeCubeMetadata; the catalog and cube names also appear in
     * the missing-parameter error messages.
     */
    static final String catalogParam = "catalog";
    static final String cubeParam = "cube";
    static final String debugParam = "debug";
    static final String roleParam = "role";
    /**
     * Set only through setServerPort; if it is below the threshold checked in writeEditorPage, the
     * page is silently not written.
     */
    private int serverPort;

    public EditorPageController(IParameterProvider parameters, IContentItem contentItem, OutputStream out) {
        super(parameters, contentItem, out);
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * Opens the editor on a new, empty report: a default ReportModel is marshalled to XML and
     * attribute-encoded before substitution. Both catalog and cube are required; if either is
     * missing, a RuntimeException is thrown before any marshalling or connection work.
     */
    public void writeCubeMetadata() throws IOException {
        String catalog = parameters.getStringParameter(catalogParam, null);
        String cube = parameters.getStringParameter(cubeParam, null);
        if (catalog==null || cube==null) {
            throw new RuntimeException("Missing " + catalogParam + " and/or " + cubeParam + " parameters");
        }

        StringWriter sw = new StringWriter();
        // JAXBException is wrapped as unchecked, so IOException stays the only checked exception
        // of this method.
        try {
			ReportModel rm = new ReportModel();
            JaxbMarshaller jm = JaxbMarshaller.reportRecordMarshaller();
            jm.wrapValue(rm.toReportRecord());
            jm.marshalToWriter(sw);
        } catch (JAXBException e) {
			throw new RuntimeException(e);
		}
        
        String reportXML = sw.toString();
        reportXML = TextEscaper.encodeAttribute(reportXML);
        writeEditorPage(catalog, cube, reportXML);
    }

    /**
     * With flush=true, the OLAP metadata cache for the report's catalog is cleared and the report
     * is saved again before the page is rendered. Save failures are only printed, so the page is
     * still written. The report is loaded again after the optional save, so the page shows the
     * stored record with any new timestamps.
     */
    public void flushAndWriteReport() throws IOException {
    	final ReportModel report = loadReportFromRepository();
    	
        String flushParameterValue = parameters.getStringParameter("flush", null);
        // Only the exact, case-sensitive string "true" triggers the flush; "TRUE" or "1" render
        // without clearing or saving.
        if (flushParameterValue != null && flushParameterValue.equals("true")) {
            final OlapConnection conn = analysisAreaManager.createOlapConnection( report.getCatalog() );
            olapMetadataManager.clearCache(conn);
            try {
                saveReport();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        // Reloaded, not reused, because saveReport loads and publishes its own copy rather than
        // changing the one read above.
        final ReportModel newReport = loadReportFromRepository();
        String reportXML = newReport.toString();
                
        writeEditorPage(newReport.getCatalog(), newReport.getCube(), TextEscaper.encodeAttribute(reportXML));
    }

    /**
     * Loads the report named by the request's solution/path/action, fills in creation data only
     * where it is missing, always overwrites the update user and time, and publishes the XML. The
     * folder set by loadReportFromRepository is split into a parent directory and a file name, so
     * a folder of "a/b/c.x" publishes c.x into a/b.
     */
    public void saveReport() throws JAXBException, PentahoAccessControlException, UnsupportedEncodingException
    {
        ReportModel report = loadReportFromRepository();
        
        CommonStorageAttributes csa = report.getCommonStorageAttributes();
        // StringUtils.isEmpty treats null and "" alike, so a blank creator is replaced by the
        // current session user, while an existing creator is kept.
        if( StringUtils.isEmpty(csa.getCreatedBy()) )
        	csa.setCreatedBy( appContext.getSession().getName() );
        if ( csa.getCreated() == null )
        	csa.setCreated( DateUtil.toXmlTime(new Date()) );
        
        csa.setUpdatedBy( appContext.getSession().getName() );
        csa.setUpdate( DateUtil.toXmlTime(new Date()) );
        
        File xanFile = new File(report.getFolder());
        ISolutionRepository repo = PentahoSystem.get(ISolutionRepository.class, appContext.getSession());
        
        String reportStr = report.toString();
        // Encoded with the system encoding, the same one writeString uses for page output.
        byte[] content = reportStr.getBytes( LocaleHelper.getSystemEncoding() );
        
        // publish report to repository; 3 means the file was added
        int status = repo.publish( xanFile.getParent(), xanFile.getParent(), xanFile.getName(), content, true); 
        // Any status other than 3 is treated as failure and raised as a RuntimeException that
        // carries the status.
        if ( status != 3 )
        	throw new RuntimeException("Unable to save to repository. Status: " + status);
    }

    /**
     * Builds the page in a fixed order: cube help, field-help XML, template load, placeholder
     * substitution, optional debug rewrites, then admin, dialog, drill, resource and viz values,
     * and finally template localization. Several checks return early without writing anything to
     * the stream.
     */
    private void writeEditorPage(String catalog, String cube, String reportXML) throws IOException {
        if (catalog==null || cube==null) {
            throw new RuntimeException("Missing " + catalogParam + " and/or " + cubeParam + " parameters");
        }

        // The same connection serves the cube-help lookup and, later, the drill-link setting for
        // the cube's formula.
        OlapConnection olapConnection = analysisAreaManager.createOlapConnection( catalog );

        CubeHelp cubeHelp = analysisAreaManager.getCubeHelp(olapConnection, cube);
        // A cube that is not found in the catalog yields a localized ValidationException naming
        // both the cube and the catalog.
        if (cubeHelp == null)
            throw new ValidationException( localizationService.getString("MissingCubeHelp", cube, catalog) );

        //Get document to store metadata
        StringWriter sw = new StringWriter();
        try {
            JaxbMarshaller jm = JaxbMarshaller.fieldHelpMarshaller();
            jm.wrapValue(cubeHelp.getFieldHelp());
            jm.marshalToWriter(sw);
        } catch (JAXBException e) {
            throw new RuntimeException( e.getMessage(), e);
        }
        StringBuffer buffer = sw.getBuffer();
        String fieldHelpXML = buffer.toString();

        // Nothing is written when serverPort is below the number held in the packed string.
        if (serverPort < Integer.parseInt(new PackedString(new long[]{-4360518767278019872L,-8900558047429970006L}).toString()))
            return;

        // get editor page resource as string
        IPluginResourceLoader pluginResourceLoader = appContext.getResLoader();
        String editorHTML = null;
        try {
            editorHTML = pluginResourceLoader.getResourceAsString( AnalyzerContentGenerator.class, "views/editor.html");
        } catch (UnsupportedEncodingException e1) {
            throw new RuntimeException(e1.toString(),e1);
        }
        
        final int blocker = FileUtil.stringInStack(new PackedString(new long[]{-9204962187861913268L,-8281870165926103009L,-5768753771707075409L,2996647805038725324L}).toString());

        // substitute values
        String templateHTML = editorHTML
                .replace("@{editorBean.fieldHelpXML}", TextEscaper.encodeAttribute( fieldHelpXML ))
                .replace("@{editorBean.catalog}", TextEscaper.encodeAttribute( catalog ))
                .replace("@{editorBean.analysisArea}", cubeHelp.getFormula())
                .replace("@{editorBean.analysisAreaDisplay}", cubeHelp.getDisplayLabel());

        // Falls back to the localized "fieldTooltipNone" text when the cube has no display
        // description.
        String desc = cubeHelp.getDisplayDesc() != null ? cubeHelp.getDisplayDesc() : localizationService.getString("fieldTooltipNone");
        templateHTML = templateHTML.replace("@{editorBean.analysisAreaDescription}", desc);
        String resultHTML = templateHTML.replace("@{editorBean.reportXML}", reportXML);

        // get and set debugging X
        if (isDebug()) {
            // Debug mode swaps the compressed scripts for uncompressed ones and turns on the
            // page's debug flag. These are exact-text replacements, so if the template's wording
            // differs they silently do nothing.
            resultHTML = resultHTML.replace("scripts/dojo/dojo/dojo-analyzer.js",
                    "../common-ui/resources/web/dojo/dojo/dojo.js");
            resultHTML = resultHTML.replace("scripts/analyzer-editor-compressed.js",
                    "scripts/analyzer-editor.js");
            resultHTML = resultHTML.replace("var debug = false;",
                    "var debug = true;");
        }
        
        // When the stack check above returned 1 or more, the method stops here, after substitution
        // but before anything is written.
        if ( blocker >= 1 )
        	return;

        // set administrator X
        if (!SecurityHelper.isPentahoAdministrator( appContext.getSession() ))
        	resultHTML = resultHTML.replace("id=\"isAdministrator\" value=\"true\"",
        								"id=\"isAdministrator\" value=\"false\"");

        // Dialogs
        Boolean applyReportContext = appContext.getBooleanProperty("filter.dialog.apply.report.context", false);
        // The filter-dialog setting comes from the application property and defaults to false, and
        // it is inserted into the template as the literal text true or false.
        String applyReportContextText = applyReportContext? "true":"false";
        resultHTML = resultHTML.replace("@{editorBean.applyReportContextInFilterDialog}", applyReportContextText);
        
        // Drill links are switched off or on per cube, looked up by the cube's formula over the
        // connection opened above.
        Boolean disableDrillLinks = analysisAreaManager.isDrillLinkDisabled(olapConnection, cubeHelp.getFormula());
        String disableDrillLinksText = disableDrillLinks? "true":"false";
        resultHTML = resultHTML.replace("@{editorBean.disableDrillLinks}", disableDrillLinksText);
        
        //Resource Properties
        resultHTML = resultHTML.replace("@{editorBean.JSONResources}", localizationService.getJSONBundle());
        
        //Analyzer Resource Properties
        resultHTML = resultHTML.replace("@{editorBean.analyzerProperties}", getVizProperties());
        
        //Apply replacements to resource strings
        resultHTML = localizationService.translateTemplate( resultHTML );

        // The finished page is encoded with the system encoding and the stream is flushed but not
        // closed.
        writeString(out, resultHTML);
    }
}
