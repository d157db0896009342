/*
 * Builds an XML description of a saved report's parameters and writes it as text/xml.
 * writeParameters loads the report model and creates a DOM document rooted at a parameters
 * element. It adds one parameter element per parameter definition, then one output-parameter
 * element per column attribute, then one per row attribute, so the document order follows that
 * sequence. The two private helpers each build one element against the shared Document, which must
 * be the one the element is later appended to.
 */
package com.calrodor.analyzer.content.controller;

import com.calrodor.analyzer.report.AttributeInfo;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.schema.report.Attribute;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.pentaho.platform.api.engine.IParameterProvider;
import org.pentaho.platform.api.repository.IContentItem;
import org.pentaho.platform.util.xml.dom4j.XmlDom4JHelper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Write out the parameters that are defined in the saved report in xml format.
 */
public class ParameterXmlWriter extends ReportContentController implements Serializable{
  
  private static final long serialVersionUID = 2063581315989714223L;
  /**
   * Namespace given to the label attribute child of each parameter element.
   */
  private static final String PARAMETER_ATTRIBUTE_NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core"; //$NON-NLS-1$
  
  public ParameterXmlWriter(IParameterProvider pathProvider, IContentItem contentItem, OutputStream out) {
    super(pathProvider, contentItem, out);
  }

  public void writeParameters() throws ParserConfigurationException, TransformerException, IOException {
    // The report comes from the repository location held by the inherited controller state.
    ReportModel reportModel = loadReportFromRepository();
    
    // Let's write out our parameters
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    DocumentBuilder db = dbf.newDocumentBuilder();
    Document doc = db.newDocument();
    
    Element parametersRoot = doc.createElement("parameters"); //$NON-NLS-1$
    doc.appendChild(parametersRoot);
    
    // Parameter elements follow the iteration order of the map returned by
    // getParameterDefinitions; the map key is not written, only the AttributeInfo name.
    Iterator<Entry<String, AttributeInfo>> i = reportModel.getParameterDefinitions().entrySet().iterator();
    while (i.hasNext()) {
      Entry<String, AttributeInfo> entry = i.next();
      AttributeInfo attributeInfo = entry.getValue();
      parametersRoot.appendChild(createParameterElement(attributeInfo, doc));
    }

    Iterator<Attribute> j = reportModel.getColumnAttributeList().iterator();
    while (j.hasNext()) {
      Attribute attribute = j.next();
      parametersRoot.appendChild(createOutputParameterElement(attribute, doc));
    }

    Iterator<Attribute> k = reportModel.getRowAttributeList().iterator();
    while (k.hasNext()) {
      Attribute attribute = k.next();
      parametersRoot.appendChild(createOutputParameterElement(attribute, doc));
    }

    // The DOM is serialized to a string in one pass and written whole. The content item's MIME
    // type is then set to text/xml.
    StringBuffer xml = XmlDom4JHelper.docToString(doc);
    writeString(this.out, xml.toString());
    this.contentItem.setMimeType("text/xml"); //$NON-NLS-1$
  }
  
  /**
   * Builds a parameter element with name, type and a fixed parameter-group of "parameters", and a
   * namespaced label attribute child.
   */
  private Element createParameterElement(AttributeInfo attributeInfo, Document doc) {
    Element parameter = doc.createElement("parameter"); //$NON-NLS-1$
    parameter.setAttribute("name", attributeInfo.getName()); //$NON-NLS-1$
    parameter.setAttribute("type", attributeInfo.getType()); //$NON-NLS-1$
    parameter.setAttribute("parameter-group", "parameters"); //$NON-NLS-1$ //$NON-NLS-2$
    
    Element parameterAttribute = doc.createElement("attribute"); //$NON-NLS-1$
    parameterAttribute.setAttribute("namespace", PARAMETER_ATTRIBUTE_NAMESPACE); //$NON-NLS-1$
    parameterAttribute.setAttribute("name", "label"); //$NON-NLS-1$ //$NON-NLS-2$
    parameterAttribute.setAttribute("value", attributeInfo.getLabel()); //$NON-NLS-1$
    parameter.appendChild(parameterAttribute);
    
    List<String> values = attributeInfo.getValues();
    // When the value list is null or empty, the values element is left out entirely rather than
    // written empty.
    if (values != null && values.size() > 0) {
      Element valuesElement = doc.createElement("values"); //$NON-NLS-1$
      parameter.appendChild(valuesElement);
      for (String value : values) {
        Element valueElement = doc.createElement("value"); //$NON-NLS-1$
        // Each stored value is written with the parameter's own type and is marked as selected and
        // non-null, so all saved values show as the current selection.
        valueElement.setAttribute("type", attributeInfo.getType()); //$NON-NLS-1$
        valueElement.setAttribute("value", value); //$NON-NLS-1$
        valueElement.setAttribute("selected", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        valueElement.setAttribute("null", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        valuesElement.appendChild(valueElement);
      }
    }

    return parameter;
  }

  /**
   * For an attribute, the id is the full formula and the displayName is whatever
   * MdxBuilder2.getLastBracketName derives from that same formula.
   */
  private Element createOutputParameterElement(Attribute attribute, Document doc) {
    Element outputParameter = doc.createElement("output-parameter"); //$NON-NLS-1$
    outputParameter.setAttribute("displayName", MdxBuilder2.getLastBracketName(attribute.getFormula())); //$NON-NLS-1$
    outputParameter.setAttribute("id", attribute.getFormula()); //$NON-NLS-1$
    return outputParameter;
  }
  
}
