// Stand-in for the host's XML helper: serializes a W3C DOM document to text.
package org.pentaho.platform.util.xml.dom4j;

import java.io.StringWriter;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XmlDom4JHelper {
  public static StringBuffer docToString(Document doc) throws TransformerException {
    StringWriter out = new StringWriter();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    return out.getBuffer();
  }
}
