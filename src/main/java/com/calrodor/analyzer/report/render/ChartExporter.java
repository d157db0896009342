/*
 * Exports the current report's chart as a PNG by handing it to a platform content generator
 * configured for the chart's custom type. exportPng looks up the generator id and an optional path
 * in the plugin settings file, renders the report data through JsonTableReport, marshals the chart
 * options to an XML fragment and flattens its root attributes into JSON. It then passes these,
 * with the chart size and type, as request parameters. The generator writes into a new temporary
 * file, which is returned; a missing generator or any failure yields null.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.report.ReportData;
import com.calrodor.analyzer.schema.report.ChartOptions;
import com.calrodor.analyzer.service.ChartConfig;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pentaho.platform.api.engine.IContentGenerator;
import org.pentaho.platform.api.engine.IPentahoSession;
import org.pentaho.platform.api.engine.IPluginManager;
import org.pentaho.platform.engine.core.output.SimpleOutputHandler;
import org.pentaho.platform.engine.core.solution.SimpleParameterProvider;
import org.pentaho.platform.engine.core.system.PentahoSessionHolder;
import org.pentaho.platform.engine.core.system.PentahoSystem;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * This class is responsible for creating chart exports.
 * 
 * Ex. PNG.
 * 
 */
public class ChartExporter implements Serializable {

	private static final long serialVersionUID = -713325776267582844L;
	
	protected ReportData reportContext = null;
	protected AnalysisAreaManager areaManager = null;
	protected ChartConfig chartInfo = null;
	/**
	 * Created once from the report data and the area manager; renderHtml writes through it on each
	 * export.
	 */
	protected JsonTableReport htmlRenderer = null;

	private static final String PLUGIN_NAME = "analyzer";
	private static final String SETTINGS_FILE = PLUGIN_NAME + "/settings.xml";
	static final Log logger = LogFactory.getLog(ChartExporter.class);
	
	/**
	 * ChartExporter is used to export a chart to PNG.
	 * 
	 * @param reportData
	 * @param maq
	 * @param chartInfo
	 */
	public ChartExporter(ReportData reportData, AnalysisAreaManager maq, ChartConfig chartInfo){
		
		reportContext = reportData;
		areaManager = maq;
		this.chartInfo = chartInfo;

		htmlRenderer = new JsonTableReport(reportContext, areaManager);
		
	}
	
	/**
	 * Renders the HTML for JsonTableReport
	 * 
	 * @return htmlOutput, or an empty string if rendering failed
	 */
	protected String renderHtml(){
		// Rendering errors are logged and turned into an empty string, so the export still
		// proceeds, with empty data.
		StringWriter htmlOutput = new StringWriter();
		
		try {
			htmlRenderer.render(htmlOutput);
		} catch (IOException e) {

			logger.error(e.getLocalizedMessage(), e);
			return "";
		}
		
		return htmlOutput.toString();	    		
		
	}
	
	/**
	 * Creates a JSONArray string of xml node attributes
	 * 
	 * @param xmlString
	 * @return json array string
	 */
	protected String toAttributeJson(String xmlString) throws JSONException, IOException, SAXException, ParserConfigurationException{
		JSONArray attributeJson = new JSONArray();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// no DTDs, so no external entities are resolved
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// String.getBytes uses the platform default charset, so the XML is parsed from bytes in
		// that encoding.
		ByteArrayInputStream input = new ByteArrayInputStream(xmlString.getBytes());
		Document doc = builder.parse(input);
		doc.getDocumentElement().normalize();
		input.close();
		
		// Only attributes of the root element are collected; child elements and text are ignored.
		// Example: <chartOptions a="1" b="x"/> gives
		// [{"nodeName":"a","nodeValue":"1"},{"nodeName":"b","nodeValue":"x"}].
		int attrLength = doc.getDocumentElement().getAttributes().getLength();
		for(int i=0;i<attrLength;i++){
			Node node = doc.getDocumentElement().getAttributes().item(i);
			JSONObject jsonAttr = new JSONObject();
			jsonAttr.put("nodeName", node.getNodeName());
			jsonAttr.put("nodeValue", node.getNodeValue());
			attributeJson.put(jsonAttr);
		}
		
		return attributeJson.toString();
	}
	
	/**
	 * This exports a report to PNG using the applications content generators.
	 * 
	 * @return pngFile
	 */
	public File exportPng(){
	
		File tmpFile = null;
		// The generator id is read from the key json-chart-content-generators/<customChartType>;
		// the empty default marks a type with no generator, which ends the export with null before
		// any file is created.
		String viz = PentahoSystem.getSystemSetting(SETTINGS_FILE, "json-chart-content-generators/" + chartInfo.customChartType, "");
		
		if(StringUtils.isEmpty(viz)){
			
			 logger.warn("Error in Analyzer export. No content-generator available to print: " + chartInfo.customChartType);
			 return null;
			 
		}
		
		// Optional; an empty value means the generator gets no path parameter.
		String path = PentahoSystem.getSystemSetting(SETTINGS_FILE, chartInfo.customChartType + "-content-generator-path", "");
		IPentahoSession session = PentahoSessionHolder.getSession();
		IPluginManager pluginManager = (IPluginManager) PentahoSystem.get(IPluginManager.class, session);
		String jsonConfig = null;
		Document config = null;
		IContentGenerator contentGenerator = null;
		// Plugin data from the report's UI attributes is passed through unchanged as jsonConfig.
		jsonConfig = reportContext.getModel().getUiAttributes().getPluginData();

		try {
		
			contentGenerator = pluginManager.getContentGenerator(viz, session);
			Map params = new HashMap();
	    params.put("json",renderHtml());
	    params.put("jsonConfig",jsonConfig);

	    Marshaller marshaller = JAXBContext.newInstance(ChartOptions.class).createMarshaller();
	    // jaxb.fragment omits the XML declaration, so only the chartOptions element is produced.
	    marshaller.setProperty("jaxb.fragment", true);
	    StringWriter writer = new StringWriter();
	    JAXBElement<ChartOptions> jaxbElement = 
		    new JAXBElement<ChartOptions>(new QName("uri", "chartOptions"), ChartOptions.class, reportContext.getModel().getChartOptions());
	    marshaller.marshal(jaxbElement, writer);
	    
	    params.put("chartOptions", writer.toString());
	    // The same XML is sent twice: raw under chartOptions and as root-attribute JSON under
	    // chartOptionsJSON.
	    params.put("chartOptionsJSON", toAttributeJson(writer.toString()));
	    params.put("vizId",chartInfo.customChartType);
	    // Width and height are passed as strings, like the other parameters.
	    params.put("chartHeight", chartInfo.height+"");
	    params.put("chartWidth", chartInfo.width+"");
	    String pathForTempFile = FileUtil.getTempDir();
		// The temp file exists before the generator runs. If a later step throws, null is returned
		// instead, as when no generator is configured.
		tmpFile = FileUtil.createTempFile("png",pathForTempFile);
			
		FileOutputStream fileOutput;
		fileOutput = new FileOutputStream(tmpFile);
		SimpleOutputHandler outputHandler = new SimpleOutputHandler(fileOutput, false);
		SimpleParameterProvider parameterProvider = new SimpleParameterProvider(params);
		Map pathParams = new HashMap();
		Map requestParams = new HashMap();

		// A non-blank path is trimmed and prefixed with a slash, e.g. " charts/png " becomes
		// "/charts/png"; a blank one leaves the path provider empty.
		if (StringUtils.isNotEmpty(path.trim())) {
		  path = "/" + path.trim();
		  pathParams.put("path", path);
	    }
		// The generator receives two providers, keyed path and request; request holds all chart
		// parameters.
		requestParams.put("path", new SimpleParameterProvider(pathParams));
		requestParams.put("request", parameterProvider);

			// Generator failures are logged, and the caller receives no file.
			try {
				// Output handler, session and providers are all set before createContent, which
				// writes the PNG bytes into fileOutput.
				contentGenerator.setOutputHandler(outputHandler);
				contentGenerator.setSession(session);
				contentGenerator.setParameterProviders(requestParams);
				contentGenerator.createContent();
			} catch (Exception e) {
				logger.error(e.getLocalizedMessage(), e);
				tmpFile = null;
			} finally {
				// The stream is closed whether generation succeeded or not, so the file is
				// complete before it is returned.
				fileOutput.close();
			}
		
		} catch (Exception e) {
			// Failures while preparing parameters, marshalling or opening the file also produce
			// null.
			logger.error(e.getLocalizedMessage(), e);
			tmpFile = null;
		}
		return tmpFile;
	}
}
