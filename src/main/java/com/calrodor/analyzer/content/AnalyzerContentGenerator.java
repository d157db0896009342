/*
 * Serves each plugin request by reading a request path and handing one shared response stream to
 * the handler that path selects. createContent binds the user session to the app context held by
 * AnalyzerLifecycleListener, picks the content type, opens the output stream from the inherited
 * output handler, then walks an if-else chain of exact and prefix matches. The chosen branch
 * writes into that stream. Failures become an error page, an AJAX error payload, an HTML stack
 * trace or a rethrown exception, depending on the branch and the exception type. The two
 * chart-print branches turn posted JSON chart data into a PNG, one through an external command and
 * one through another plugin's content generator.
 */
package com.calrodor.analyzer.content;

import com.calrodor.analyzer.content.controller.BackgroundController;
import com.calrodor.analyzer.content.controller.DiagnosticsContent;
import com.calrodor.analyzer.content.controller.DrillController;
import com.calrodor.analyzer.content.controller.EditorPageController;
import com.calrodor.analyzer.content.controller.ErrorController;
import com.calrodor.analyzer.content.controller.ExportController;
import com.calrodor.analyzer.content.controller.ParameterXmlWriter;
import com.calrodor.analyzer.content.controller.ReportContentGenerator;
import com.calrodor.analyzer.content.controller.SubscriptionEditor;
import com.calrodor.analyzer.report.QueryLog;
import com.calrodor.analyzer.service.AnalyzerRuntimeException;
import com.calrodor.analyzer.service.ResourceTemplates;
import com.calrodor.analyzer.util.AjaxHelper;
import com.calrodor.analyzer.util.PackedString;

import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.pentaho.platform.api.engine.IContentGenerator;
import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.engine.IPluginManager;
import org.pentaho.platform.api.repository.IContentItem;
import org.pentaho.platform.engine.core.output.SimpleOutputHandler;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.pentaho.platform.engine.security.SecurityHelper;
import org.pentaho.platform.engine.services.solution.BaseContentGenerator;
import org.pentaho.platform.util.UUIDUtil;
import org.pentaho.platform.util.messages.LocaleHelper;

/**
 * Reads the inherited parameterProviders, outputHandler, userSession and itemName fields, none of
 * which is assigned in this class, so they must be populated before createContent is called.
 */
public class AnalyzerContentGenerator extends BaseContentGenerator implements Serializable {

  private static final long serialVersionUID = 7346204723974033745L;
  /**
   * The same PackedString text is both the key of the parameter provider looked up in
   * createContent and the name of the parameter that holds the request path.
   */
  private static final String PATH = 
      new PackedString( new long[]{-8699080407533402663L,3663570451275350419L} ).toString();

  /**
   * HELP_PATH and THREAD_POOL_INFO_PATH are compared only inside the ADMIN_PATH_PREFIX branch, so
   * a path reaches them only if it also starts with that prefix.
   */
  private static final String THREAD_POOL_INFO_PATH = 
      new PackedString( new long[]{1488748983027159469L,8037443199289996043L,-8524896908314523115L} ).toString();
  private static final String HELP_PATH = 
      new PackedString( new long[]{9089042110420759044L,6721601453876488208L,6197163728116406528L} ).toString();
  private static final String ADMIN_PATH_PREFIX = 
      new PackedString( new long[]{-4272621033722749143L,5059398851418737370L} ).toString();

  /**
   * EXPORT_PATH is tested with equals only after the EDITOR_PREFIX and AJAX_PREFIX tests, so a
   * path that also starts with either prefix goes to that branch instead.
   */
  private static final String EXPORT_PATH = new PackedString( new long[]{3805124693313729282L,900322960833518544L,-6207035922519168166L} ).toString();

  /**
   * Matching this path inside the AJAX branch throws, and that branch's catch turns the exception
   * into an AJAX error payload.
   */
  private static final String NOT_IMPLEMENTED_PATH = 
      new PackedString( new long[]{-5530810170890684901L,-5976574328333371363L,-1577240367058587397L,588902495245701724L,-3062465074872324014L} ).toString();

  /**
   * This constant and the AJAX constants down to REPORT_ID_PATH are compared only inside the
   * AJAX_PREFIX branch, which has no final else. An AJAX path matching none of them therefore
   * writes nothing and raises no error.
   */
  private static final String SAVE_REPORT_PATH = 
      new PackedString( new long[]{-2594484899342849349L,4251273089464043155L,5731786465575635124L} ).toString();
  private static final String DOWNLOAD_REPORT_PATH = 
      new PackedString( new long[]{5430430782455789410L,6233555521779894379L,3919563329293110113L,2860125400625779415L} ).toString();
  private static final String CANCEL_PATH = 
      new PackedString( new long[]{2447426930863178748L,7431057414138226069L,-3292589024747193231L,1186141169730284492L} ).toString();
  private static final String CLEAR_CACHE_PATH = 
      new PackedString( new long[]{7663439686326809066L,-1477875860979142522L,-4280881029837909231L} ).toString();
  private static final String VALIDATE_MEASURE_PATH = 
      new PackedString( new long[]{-3412772347153827326L,8292346725255019389L,-5634214032067573550L,-4388013090524521733L,-7231280870880549759L} ).toString();
  private static final String MEMBERS_PATH = new PackedString( new long[]{-2646092675628616154L,-2259247730642032010L,-2489226755058188811L} ).toString();
  private static final String REPORT_ID_ALT_PATH = 
      new PackedString( new long[]{2324242878111452233L,324505451586979573L,-7411320114144644369L,-3322320056931629435L} ).toString();
  private static final String RENDER_REPORT_PATH = 
      new PackedString( new long[]{3652447313438779631L,4913629165039429823L,7400215075626142117L,-2932611565623556014L} ).toString();
  private static final String REPORT_ID_PATH = 
      new PackedString( new long[]{-4507722911096528316L,-4090964528938699035L,4398004183304944262L,4888691338845600461L} ).toString();
  private static final String AJAX_PREFIX = new PackedString( new long[]{-869157784481635782L,-7638675151527973700L} ).toString();

  /**
   * VIEWER is read only by the AnalyzerRuntimeException handler, where it decides whether the user
   * gets an error page.
   */
  private static final String VIEWER = new PackedString( new long[]{-5621233820902400560L,3195862339032863880L} ).toString();
  /**
   * COMMAND_WRITE_REPORT and COMMAND_DEFAULT are the values of the COMMAND_PARAM request parameter
   * accepted by the editor branch. COMMAND_DEFAULT is also used when that parameter is absent, so
   * a bare editor request writes cube metadata.
   */
  private static final String COMMAND_WRITE_REPORT = new PackedString( new long[]{8302917904686071189L,-4800717385976026959L} ).toString();

  private static final String COMMAND_DEFAULT = new PackedString( new long[]{4671926524285795206L,1369425773692353708L} ).toString();

  private static final String COMMAND_PARAM = new PackedString( new long[]{-1291631820144036825L,314159954563171643L} ).toString();
  private static final String EDITOR_PREFIX = new PackedString( new long[]{8891573648174159521L,-7115190886748777402L} ).toString();

  /**
   * NO_OP_PATH is tested first, so it wins over every prefix test below it.
   */
  private static final String NO_OP_PATH = new PackedString( new long[]{7792928032556113849L,9081895459941830380L,-3483153391604432471L} ).toString();
  
  private static final String CHECK_PRINT_PATH = "/checkPrintAvailable";
  private static final String BACKGROUND = "/background";
  private static final String SCHEDULE_PATH = "/schedule";
  private static final String PARAMETERS = "/parameters";
  private static final String DRILL_PATH = "/drill";
  /**
   * DRILL_PATH is matched with equals, not startsWith, so this longer path falls through to its
   * own CSV branch.
   */
  private static final String DRILL_CSV_PATH = "/drill/getReportDrillCSV";
  /**
   * The full prefix length, slash included, is cut off to get the template name. For example,
   * "/templates/chartPropsDlg.html" gives "chartPropsDlg.html".
   */
  private static final String TEMPLATE = "/templates/";
  /**
   * PARSE_REPORT_PATH, LOOKUP_XMI_PATH and SELECT_CHART_PATH are checked only inside the
   * AJAX_PREFIX branch, and MDX_PATH only inside the ADMIN_PATH_PREFIX branch.
   */
  private static final String PARSE_REPORT_PATH = "/ajax/parseReport";
  private static final String LOOKUP_XMI_PATH = "/ajax/lookupXmiId";
  private static final String MDX_PATH = "/admin/mdx";
  private static final String SELECT_CHART_PATH = "/ajax/selectChart";
  private static final String LOG_NAME = "ANALYZER"; //$NON-NLS-1$
  /**
   * MIMETYPE is the response content type for every path except PARAMETERS, which switches to
   * text/xml.
   */
  private static final String MIMETYPE = "text/html";
  
  public static final String ANALYZER_PLUGIN_ID = "analyzer";
  
  private static final String PLUGIN_NAME = "analyzer";
  /**
   * SETTINGS_FILE is read by the print-availability check through PentahoSystem.getSystemSetting.
   */
  private static final String SETTINGS_FILE = PLUGIN_NAME + "/settings.xml";

  @Override
  public void createContent() throws Exception {
    // The session must be bound before any handler runs. The bean comes from the listener's Spring
    // context, so getInstance throws IllegalStateException if the plugin is not initialised.
    AnalyzerLifecycleListener.getInstance().
      getCVAppContext().setSession(userSession);
    
    // The localization service is fetched once here because the catch blocks at the end need it
    // for their messages.
    final ResourceTemplates localizationService = AnalyzerLifecycleListener.getInstance().getLocalizationService();
    
    setLoggingLevel(2);
    // The fresh UUID names both the log id and the content item created below, so each request
    // gets a distinct pair.
    setInstanceId(UUIDUtil.getUUIDAsString());
    OutputStream outputStream = null;

    genLogIdFromInfo(this.instanceId, LOG_NAME, ""); //$NON-NLS-1$

    // If no path provider exists, path stays BACKGROUND. For example, a request with no path
    // provider runs BackgroundController and gets text/html. If the provider exists but lacks the
    // parameter, path becomes the empty string.
    IParameterProvider paramProvider = (IParameterProvider) parameterProviders.get(PATH);
    IParameterProvider requestParams = (IParameterProvider) parameterProviders.get("request");
    String solution = null;
    if( requestParams != null ) {
      solution = requestParams.getStringParameter("solution", null);
    }
    String mimeType = MIMETYPE;
    String path = BACKGROUND;
    if (paramProvider != null) {
      path = paramProvider.getStringParameter(PATH, StringUtils.EMPTY);
      if( path.equals( PARAMETERS ) ) {
        mimeType = "text/xml";
      }
    }
    
    // A null solution, from a missing request provider or a missing parameter, is sent as the
    // empty string.
    IContentItem contentItem = outputHandler.getOutputContentItem("response", "content", (solution == null) ? StringUtils.EMPTY : solution, 
        this.instanceId , mimeType);

    // The stream is opened before the try, so a failure here escapes createContent without any
    // error output.
    outputStream = contentItem.getOutputStream(itemName);
    
    try {
      if( path.equals( NO_OP_PATH ) ) {
        // nothing is written for this path
      } else if( path.startsWith(EDITOR_PREFIX) ) {
        EditorPageController controller = new EditorPageController( requestParams, contentItem, outputStream );
        // The servlet request is read from the path provider under a PackedString-built name. This
        // branch, like most below, dereferences paramProvider and requestParams without null
        // checks.
        int serverPort = 
            ((ServletRequest) paramProvider.getParameter(
                new PackedString( new long[]{-7206158766326739707L,3104973146650628939L,-7814280374740098354L} ).toString())).getServerPort();
        controller.setServerPort( serverPort );
        String command = requestParams.getStringParameter(COMMAND_PARAM, COMMAND_DEFAULT);
        if( command.equals( COMMAND_DEFAULT ) ) {
          controller.writeCubeMetadata(); 
        } else if( command.equals( COMMAND_WRITE_REPORT ) ) {
          controller.flushAndWriteReport();
        } else {
          throw new RuntimeException( "Unknown command: " + command );
        }

      } else if ( path.startsWith(AJAX_PREFIX) ) {
        final ReportContentGenerator controller = new ReportContentGenerator( requestParams, contentItem, outputStream );
        controller.logRequest(requestParams);
        String serverName = ((ServletRequest) paramProvider.getParameter(
            new PackedString( new long[]{-7206158766326739707L,3104973146650628939L,-7814280374740098354L} ).toString())).getServerName();
        controller.setServerName(serverName);      
        // This inner try catches Throwable, so every failure in the AJAX handlers, including
        // errors, is written as an AJAX payload and never reaches the outer catch blocks.
        try {
          if( path.equals( REPORT_ID_PATH ) ) {
            controller.writeReportId();
          } else if( path.equals( RENDER_REPORT_PATH ) ) {
            controller.renderReport();
          } else if( path.equals( REPORT_ID_ALT_PATH ) ) {
            controller.writeReportId();
          } else if( path.equals( MEMBERS_PATH ) ) {
            controller.writeMembers();
          } else if( path.equals( VALIDATE_MEASURE_PATH ) ) {
            controller.validateCalculatedMeasure();
          } else if( path.equals( CLEAR_CACHE_PATH ) ) {
            controller.clearCache();
          } else if( path.equals( CANCEL_PATH ) ) {
            controller.cancelRequest();
          } else if( path.equals( DOWNLOAD_REPORT_PATH ) ) {
            controller.downloadReport();
          } else if( path.equals( SAVE_REPORT_PATH ) ) {
            controller.saveReport();
          } else if( path.equals( PARSE_REPORT_PATH ) ) {
            controller.parseReport();
          } else if( path.equals( LOOKUP_XMI_PATH ) ) {
            controller.writeDomainIdForCube();
          } else if( path.equals( SELECT_CHART_PATH ) ) {
            controller.renderReportRegion();
          } else if( path.equals( NOT_IMPLEMENTED_PATH ) ) {
            throw new RuntimeException( "Not implemented" );
          }
        } catch( Throwable e ) {
          // The administrator flag is passed to the payload writer. Only for administrators is the
          // error also appended to the session's QueryLog.
          boolean isAdmin = SecurityHelper.isPentahoAdministrator(userSession);
          AjaxHelper.writeAjaxException( e, outputStream, isAdmin );
          if( isAdmin ) QueryLog.appendError( userSession, e );
        }
      } else if ( path.equals( EXPORT_PATH ) ) {
        new ExportController(requestParams, contentItem, outputStream).serveChart();
      } else if( path.startsWith(ADMIN_PATH_PREFIX)) {
        // An admin-prefixed path other than HELP_PATH, THREAD_POOL_INFO_PATH or MDX_PATH writes
        // nothing.
        DiagnosticsContent controller = new DiagnosticsContent( requestParams, contentItem, outputStream );
        if( path.equals( HELP_PATH ) ) {
          controller.writeHelp();
        } else if( path.equals( THREAD_POOL_INFO_PATH ) ) {
          controller.writeThreadPoolInfo();
        } else if( path.equals( MDX_PATH ) ) {
          controller.writeMdxResult();
        }
      } else if( path.equals(BACKGROUND) ) {
        new BackgroundController(requestParams, contentItem, outputStream).execute();
      } else if( path.equals( SCHEDULE_PATH ) ) {
        // A missing command arrives as null and ends in "Unknown command: null", which the outer
        // Exception catch writes as an HTML stack trace.
        String command = requestParams.getStringParameter("command", null);
        SubscriptionEditor editor = new SubscriptionEditor(requestParams, contentItem, outputStream);
        if( "new".equals(command) ) {
          editor.renderEditor();
        } else if( "save".equals(command) ) {
          editor.save();
        } else if( "edit".equals(command) ) {
          editor.renderEditSubscription();
        } else {
          throw new RuntimeException("Unknown command: " + command);
        }
        
      } else if( path.equals( PARAMETERS ) ) {
        new ParameterXmlWriter(requestParams, contentItem, outputStream).writeParameters();
      } else if( path.equals( DRILL_PATH ) ) {
        new DrillController(requestParams, contentItem, outputStream).showDrillThroughHtml();

      } else if (path.equals(DRILL_CSV_PATH)) {
          new DrillController(requestParams, contentItem, outputStream).writeDrillThroughCsv();

      } else if( path.startsWith(TEMPLATE) ) {
        ResourceTemplates t = AnalyzerLifecycleListener.getInstance().getLocalizationService();
        String content = null;
        // Only chartPropsDlg.html is fetched with false, has its font placeholder filled with the
        // local font list, and is then translated explicitly. All other templates are fetched with
        // true.
        if( path.endsWith("chartPropsDlg.html") ) {
          content = t.getTemplate( path.substring( TEMPLATE.length() ), false );
          content = content.replace("@{contentGenerator.fontOptions}", getFontOptions());
          content = t.translateTemplate( content );
        } else {
          content = t.getTemplate( path.substring( TEMPLATE.length() ), true );
        }
        // The template is encoded with the platform's system encoding, matching writeString.
        outputStream.write( content.getBytes( LocaleHelper.getSystemEncoding() ) );
        outputStream.flush();
      } else if( path.startsWith( "/cccPrint" ) ) {
        // The command to run comes from the system setting html-to-image-tool and defaults to
        // wkhtmltoimage.
        final String htmlToImageTool = PentahoSystem.getSystemSetting( "html-to-image-tool", "wkhtmltoimage" );
        
        final String json = (String) requestParams.getParameter( "json" );
        final String jsonConfig = (String) requestParams.getParameter( "jsonConfig" );
        final String vizId = (String) requestParams.getParameter( "vizId" ); 
        final String width = (String) requestParams.getParameter( "chartWidth" ); 
        final String height = (String) requestParams.getParameter( "chartHeight" );
        
        
        // Only json and jsonConfig are checked here. A missing or non-numeric chartWidth or
        // chartHeight makes Integer.parseInt below throw NumberFormatException, which reaches the
        // outer catch.
        if ( StringUtils.isEmpty( json ) || StringUtils.isEmpty( jsonConfig ) ) {
          throw new IllegalArgumentException( "Missing required parameters" );
        }
        
        final String template = IOUtils.toString( this.getClass().getResourceAsStream( "/ccc-template.htm" ) );
        
        if(StringUtils.isEmpty( template ) ){
          throw new IllegalStateException( "CGG Template file is null" );
        }
        
        // DATA and CONFIG are re-serialised through toJson, VIZ_ID is quoted as a JSON string, and
        // WIDTH and HEIGHT are rebuilt from the parsed integers. For example, "640" gives 640,
        // while " 640" throws.
        final String htmlContent = template.replace( "@{DATA}", toJson( json ) )
        .replace( "@{CONFIG}", toJson( jsonConfig ) ).replace( "@{VIZ_ID}", JSONObject.quote( vizId ) )
        .replace( "@{WIDTH}", "" + Integer.parseInt( width ) ).replace( "@{HEIGHT}", "" + Integer.parseInt( height ) );
  
        // mkdir creates only the last level, .temp, under the solution's system/analyzer folder.
        File newDir = new File( PentahoSystem.getApplicationContext().getSolutionPath( "system/analyzer/.temp" ) );
        if( !newDir.exists() ) {
          newDir.mkdir();
        }
        
        final File tempDir = newDir;
        
        // Both temp files are created through the platform application context, tied to the user
        // session, in the same directory.
        final File tempHtml = PentahoSystem.getApplicationContext().createTempFile( userSession, "cccPrint", ".htm", tempDir, true );
        final File tempImage = PentahoSystem.getApplicationContext().createTempFile( userSession, "cccPrintResult", ".png", tempDir, true );
        
        FileUtils.writeStringToFile( tempHtml, htmlContent );

        // The raw width string is passed to the tool, but it has already passed Integer.parseInt
        // above, so it is numeric text. The tool is given a 1000 ms JavaScript delay before
        // capturing the PNG.
        ProcessBuilder pb = new ProcessBuilder( htmlToImageTool, "-f", "png", "--width", "" + width, "--javascript-delay", "1000", tempHtml.getAbsolutePath(), tempImage.getAbsolutePath() );

        try {
          final Process process = pb.start();
          // The child's stderr and stdout are drained on separate threads so it cannot stall on a
          // full pipe while waitFor blocks this thread.
          StreamGobbler errorGobbler  = new 
              StreamGobbler(process.getErrorStream(), "ERROR_STREAM");  
          StreamGobbler outputGobbler = new 
              StreamGobbler(process.getInputStream(), "OUTPUT_STREAM");  

          // kick them off
          errorGobbler.start();  
          outputGobbler.start();  
          process.waitFor();

          // The content-type header is set only when a servlet response is present. The PNG is
          // then streamed from the temp file into the shared output stream.
          HttpServletResponse response = (HttpServletResponse) paramProvider.getParameter("httpresponse");
          
          if ( response != null ) {
            response.setHeader( "content-type", "image/png" );
          }
          
          FileUtils.copyFile( tempImage, outputStream );

        } catch ( Exception e ) {
          String errorMessage = "Error calling HTML to image conversion process [" + htmlToImageTool + "]";
          error( errorMessage, e );
          throw new RuntimeException( errorMessage , e );
        }
        
      }else if ( path.startsWith( "/cggPrint" ) ) {
        final String json = (String) requestParams.getParameter( "json" );
        final String jsonConfig = (String) requestParams.getParameter( "jsonConfig" );
        final String vizId = (String) requestParams.getParameter( "vizId" ); 
        final String width = (String) requestParams.getParameter( "chartWidth" ); 
        final String height = (String) requestParams.getParameter( "chartHeight" );
        final String chartOptions = (String) requestParams.getParameter( "chartOptionsJSON" );
        
        // Here only json is checked, unlike the cccPrint branch, which also requires jsonConfig.
        if ( StringUtils.isEmpty( json ) ) {
          throw new IllegalArgumentException( "Missing required parameters" );
        }
        
        final String template = IOUtils.toString( this.getClass().getResourceAsStream( "/cgg-template.js" ) );
        
        if(StringUtils.isEmpty( template ) ){
          throw new IllegalStateException( "CGG Template file is null" );
        }
        
        final String js = template.replace( "@{CHART_OPTIONS}", toJson( chartOptions ) ).replace( "@{DATA}", toJson( json ) )
          .replace( "@{CONFIG}", toJson( jsonConfig ) ).replace( "@{VIZ_ID}", JSONObject.quote( vizId ) )
          .replace( "@{WIDTH}", "" + Integer.parseInt( width ) ).replace( "@{HEIGHT}", "" + Integer.parseInt( height ) );

        File newDir = new File( PentahoSystem.getApplicationContext().getSolutionPath( "system/analyzer/.temp" ) );
        if( !newDir.exists() ) {
          newDir.mkdir();
        }
        
        // The script is written into the same .temp directory. Only its file name is passed on, as
        // a path relative to the solution.
        final File file = PentahoSystem.getApplicationContext().createTempFile( userSession, "cggPrint", ".js", newDir, true );
        FileUtils.writeStringToFile( file, js );
        
        IPluginManager mgr = (IPluginManager) PentahoSystem.get(IPluginManager.class, userSession);
        
        IContentGenerator cgg = null;
        
        try {
          // A failure to obtain the cgg content generator is logged and rethrown unchanged to the
          // outer catch.
          cgg = mgr.getContentGenerator("cgg", userSession);
        } catch (Exception e) {
          error("Failed to acquire CDA plugin to query");
          throw e;
        }
        
        // The generator writes into an in-memory buffer, so its bytes are copied into the response
        // only after it finishes and the header is set.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final SimpleOutputHandler outputHandler = new SimpleOutputHandler( out, false );

        final Map params = new HashMap();
        // The generator always gets a fixed 400 by 325 size. chartWidth and chartHeight reach only
        // the script's WIDTH and HEIGHT placeholders.
        params.put("width", "400");
        params.put("height", "325");
        params.put("script", "system/analyzer/.temp/"+ file.getName());
        final SimpleParameterProvider paramProvider2 = new SimpleParameterProvider( params );

        final Map pathParams = new HashMap();
        pathParams.put("path", "/draw");
        final SimpleParameterProvider pathProvider = new SimpleParameterProvider( pathParams );
        
        // This local map shadows the inherited parameterProviders field, which stays untouched. It
        // hands the cgg generator a request provider and a path provider set to /draw.
        final Map parameterProviders = new HashMap();
        parameterProviders.put( "request", paramProvider2 );
        parameterProviders.put( "path", pathProvider );

        try {
          cgg.setSession( this.userSession );
          cgg.setOutputHandler( outputHandler );

          cgg.setParameterProviders( parameterProviders );

          cgg.createContent();
          
          HttpServletResponse response = (HttpServletResponse)paramProvider.getParameter("httpresponse");
          if(response != null) {
            response.setHeader( "content-type", "image/png" );
          }
           
          outputStream.write( out.toByteArray() );
          outputStream.flush();
          
        } catch (Exception e) {
          error("Failed to execute query: " + e.toString());
          throw e;
        }
      } else if( path.equals( CHECK_PRINT_PATH ) ) {
        
        final String vizId = (String) requestParams.getParameter( "vizId" );
        // The key is "json-chart-content-generators/" plus vizId, read from SETTINGS_FILE with an
        // empty default. The response is the text "true" when a generator name is configured and
        // "false" otherwise.
        final String generator = PentahoSystem.getSystemSetting(
            SETTINGS_FILE, 
            "json-chart-content-generators/" + vizId, 
            "");
        
        
        
        outputStream.write( ("" + (StringUtils.isNotEmpty( generator )) ).getBytes() );
        outputStream.flush();
        
        // This early return skips the final flush-and-close block, so this branch flushes its own
        // output and leaves the stream open.
        return;
        
      } else {
        // An unmapped path throws here. The outer Exception catch then logs it and writes it as an
        // HTML stack trace.
        throw new RuntimeException( "No controller mapping for: "+ path );
      }
    } catch( AnalyzerRuntimeException ex ) {
      // Viewer and editor paths show a localized missing-cube-metadata page. Any other path
      // rethrows, which also skips the flush and close below.
      if( path.startsWith( VIEWER ) || path.startsWith( EDITOR_PREFIX ) ) {
        ErrorController controller = new ErrorController( requestParams, contentItem, outputStream );
        controller.showError( "Error", localizationService.getString( "errorMissingCubeMetadata", ex.getMessage() ), false );
      } else {
        throw ex;
      }
    } catch( Exception e ) {
      // The check matches by class-name suffix, so any exception whose class name ends in
      // ClientAbortException is written but not logged.
      if( !e.getClass().getName().endsWith("ClientAbortException") ) {
        // client aborts are not logged as errors
        error( localizationService.getString( "ErrorContentGenerator" ), e ); //$NON-NLS-1$
      }
      // An IOException while writing the stack trace is swallowed, since the client connection is
      // likely gone.
      try {
        if( outputStream != null ) {
          writeString(outputStream, AjaxHelper.stackTraceToHtml( e ) );
        }
      } catch( IOException ex ) {
        // ignore;
      }
    }
    
    // A flush failure is logged only at debug level, and close is attempted regardless in the
    // finally block.
    if( outputStream != null ) {
      try {
        outputStream.flush();
      } catch( Exception ex ) {
        debug( "Error flushing Analyzer OutputStream", ex ); //$NON-NLS-1$
      } finally {
        try {
          outputStream.close();
        } catch( Exception ex2 ) {
          // ignore
        }
      }
    }
    
  }
  
  public Log getLogger() {
    return (LogFactory.getLog(AnalyzerContentGenerator.class));
  }

  /**
   * Uses the same system encoding as the template branch, so every text response is encoded
   * consistently.
   */
  private void writeString( OutputStream out, String str ) throws IOException {
    out.write( str.getBytes( LocaleHelper.getSystemEncoding() ) );
  }
  
  /** The request's JSON text written out again as JSON, so that only its values reach the chart script. */
  private static String toJson( final String json ) {
    // nextValue reads only the first JSON value and ignores any text after it. For example, {"a":
    // 1} is rewritten as {"a":1}.
    return JSONObject.valueToString( new JSONTokener( json ).nextValue() );
  }

  private String getFontOptions() {
    // Each font family name is used as both the option value and its label. For example, Serif
    // becomes <option value='Serif'>Serif</option>.
    String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    StringBuffer options = new StringBuffer();
    for (String family : families) {
      options.append("<option value='");
      options.append(family).append("'>");
      options.append(family).append("</option>");
    }
    return options.toString();
  }
  
  // Reads a process stream to its end and discards the lines
  private class StreamGobbler extends Thread  
  {  
    InputStream is;  
    String type;  

    StreamGobbler(InputStream is, String type)  
    {  
      this.is = is;  
      this.type = type;  
    }  

    public void run()  
    {  
      try  
      {  
        InputStreamReader isr = new InputStreamReader(is);  
        BufferedReader br = new BufferedReader(isr);  
        String line=null;  
        // Lines are read and dropped until end of stream, which comes when the child process
        // closes the pipe.
        while ( (line = br.readLine()) != null)  {
        }  
      } catch (IOException ioe)  
      {  
        // error is the enclosing generator's logging method, reachable because StreamGobbler is a
        // non-static inner class.
        error("Error reading from process", ioe);
      }  
    }  
  }  
}
