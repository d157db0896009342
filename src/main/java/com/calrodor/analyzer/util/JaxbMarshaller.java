/*
 * Wraps JAXB so callers can turn schema objects into XML and back without handling contexts or
 * root elements. Each instance holds its own marshaller and unmarshaller, created from a
 * JAXBContext that is cached per package in a static map shared by all instances. The element
 * field carries the current root: wrapValue in a subclass sets it before a marshal call, and each
 * unmarshal call replaces it with what was read. The static factories return anonymous subclasses
 * whose wrapValue picks the root element for one schema type, and writeMessage chains
 * messageMarshaller, wrapValue and marshalToWriter.
 */
package com.calrodor.analyzer.util;

import com.calrodor.analyzer.schema.FieldHelp;
import com.calrodor.analyzer.schema.MetadataHelp;
import com.calrodor.analyzer.schema.report.CommonStorageAttributes;
import com.calrodor.analyzer.schema.report.Message;
import com.calrodor.analyzer.schema.report.MessageType;
import com.calrodor.analyzer.schema.report.Report;
import com.calrodor.analyzer.schema.report.ReportRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class JaxbMarshaller<T> {
  private static final Logger logger = Logger.getLogger(JaxbMarshaller.class);

  private Marshaller marshaller;
  private Unmarshaller unmarshaller;
  /**
   * Package-private so the anonymous subclasses below can assign it; getValue and the marshal
   * methods need it to be set first.
   */
  JAXBElement<T> element;
  /**
   * Keyed by package name, so classes in one package, such as Report and Message, share one
   * context.
   */
  private static Map<String, JAXBContext> contextCache = Collections.synchronizedMap(new HashMap<String, JAXBContext>());

  /**
   * Builds a context for the whole package of clazz through this class's class loader, but only on
   * a cache miss; the marshaller writes UTF-8 with indented output.
   */
  public JaxbMarshaller(Class clazz) throws JAXBException {

    Package oPackage = clazz.getPackage();
    JAXBContext jc = contextCache.get(oPackage.getName());
    if(jc == null){
      jc = JAXBContext.newInstance(oPackage.getName(), getClass().getClassLoader());
      contextCache.put(oPackage.getName(), jc);
    }
    marshaller = jc.createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
    unmarshaller = jc.createUnmarshaller();

  }

  public abstract void wrapValue(T value);

  /**
   * Returns the value of the last wrapped or unmarshalled element; before either happens, element
   * is null and this call fails.
   */
  public T getValue() {
    return element.getValue();
  }

  /**
   * Returns an empty DOM document that print can marshal into.
   */
  public static Document newDocument() throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = factory.newDocumentBuilder();
    return builder.newDocument();
  }

  /**
   * Copies the DOM to the writer with an identity transformer, one built without a stylesheet.
   */
  public static void serializeDocument(Document doc, Writer writer) throws Throwable {
    DOMSource domSource = new DOMSource(doc);
    StreamResult streamResult = new StreamResult(writer);
    TransformerFactory tf = TransformerFactory.newInstance();
    Transformer serializer = tf.newTransformer();
    serializer.transform(domSource, streamResult);
  }

  /**
   * Marshals element into the document. The assert only checks when assertions are enabled, and
   * JAXB failures surface as unchecked exceptions.
   */
  public void print(Document doc) {
    try {
      assert element != null;
      marshaller.marshal(element, doc);
    } catch (JAXBException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Although JAXBException is declared, failures are rethrown wrapped in RuntimeException, as in
   * marshalToStream.
   */
  public void marshalToWriter(Writer writer) throws JAXBException {
    try {
      assert element != null;
      marshaller.marshal(element, writer);
    } catch (JAXBException e) {
      throw new RuntimeException(e);
    }
  }

  public void marshalToStream(OutputStream stream) throws JAXBException {
    try {
      assert element != null;
      marshaller.marshal(element, stream);
    } catch (JAXBException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * On failure, logs whether the file exists, is readable, its length and its type before
   * rethrowing unchecked, or notes a null file.
   */
  public T unmarshalFile(File source) throws JAXBException {
    try {
      element = (JAXBElement<T>) unmarshaller.unmarshal(source);
    } catch (JAXBException e) {
      if(source == null){
        logger.error("unable to unmarshall file because it was -NULL-");
      } else {
        logger.error("unable to unmarshall file " + source.getAbsolutePath());
        logger.error("file info: exists="+source.exists());
        logger.error("file info: readable="+source.canRead());
        logger.error("file info: length="+source.length());
        logger.error("file info: isDirectory="+source.isDirectory());
        logger.error("file info: isFile="+source.isFile());
        logger.error("file info: isHidden="+source.isHidden());
      }
      throw new RuntimeException(e);
    }

    return element.getValue();
  }
  /**
   * Unmarshals the value from the XML read from the stream.
   */
  public T read(InputStream in) throws JAXBException {
    try {
      element = (JAXBElement<T>) unmarshaller.unmarshal(new StreamSource(in));
    } catch (JAXBException e) {
      throw new RuntimeException("Unable to unmarshall report XML from stream.", e);
    }
    return element.getValue();
  }

  public T unmarshalString(String xml) throws JAXBException {
    try {
      element = (JAXBElement<T>) unmarshaller.unmarshal(new StreamSource(new StringReader(xml)));
    } catch (JAXBException e) {
      // The whole input string goes into the failure message.
      throw new RuntimeException("unable to unmarshall this string:" + xml, e);
    }
    return element.getValue();
  }

  /**
   * Each factory call builds a fresh instance, so callers of these factories never share one
   * instance's element state.
   */
  public static JaxbMarshaller<Report> reportMarshaller() throws JAXBException {
    return new JaxbMarshaller<Report>(Report.class) {
      @Override
      public void wrapValue(Report report) {
        com.calrodor.analyzer.schema.report.ObjectFactory f = new com.calrodor.analyzer.schema.report.ObjectFactory();
        element = f.createReport(report);
      }
    };
  }

  public static JaxbMarshaller<ReportRecord> reportRecordMarshaller() throws JAXBException {
    return new JaxbMarshaller<ReportRecord>(ReportRecord.class) {
      @Override
      public void wrapValue(ReportRecord report) {
        com.calrodor.analyzer.schema.report.ObjectFactory f = new com.calrodor.analyzer.schema.report.ObjectFactory();
        element = f.createReportRecord(report);
      }
    };
  }

  public static JaxbMarshaller<CommonStorageAttributes> commonStorageAttributesMarshaller() throws JAXBException {
    return new JaxbMarshaller<CommonStorageAttributes>(CommonStorageAttributes.class) {
      @Override
      public void wrapValue(CommonStorageAttributes value) {
        // No ObjectFactory is used here; the root is built directly from the namespace and local
        // name, a null scope and the declared type.
        element = new JAXBElement<CommonStorageAttributes>(new QName("http://www.calrodor.com", "commonStorageAttributes"), CommonStorageAttributes.class,
            null, value);
      }
    };
  }

  public static JaxbMarshaller<FieldHelp> fieldHelpMarshaller() throws JAXBException {
    return new JaxbMarshaller<FieldHelp>(FieldHelp.class) {
      @Override
      public void wrapValue(FieldHelp fieldHelpObject) {
        com.calrodor.analyzer.schema.ObjectFactory f = new com.calrodor.analyzer.schema.ObjectFactory();
        element = f.createFieldHelp(fieldHelpObject);
      }
    };
  }

  public static JaxbMarshaller<MetadataHelp> metadataHelpMarshaller() throws JAXBException {
    return new JaxbMarshaller<MetadataHelp>(MetadataHelp.class) {
      @Override
      public void wrapValue(MetadataHelp metadataHelpObject) {
        com.calrodor.analyzer.schema.ObjectFactory f = new com.calrodor.analyzer.schema.ObjectFactory();
        element = f.createMetadataHelp(metadataHelpObject);
      }
    };
  }

  public static JaxbMarshaller<Message> messageMarshaller() throws JAXBException {
    return new JaxbMarshaller<Message>(Message.class) {
      @Override
      public void wrapValue(Message message) {
        com.calrodor.analyzer.schema.report.ObjectFactory f = new com.calrodor.analyzer.schema.report.ObjectFactory();
        element = f.createMessage(message);
      }
    };
  }

  /**
   * Convenience method. Writes a message to an ajax response writer.
   */
  public static void writeMessage(Writer w, Message message) {
    // Builds a new message marshaller for each call and rethrows any failure unchecked, with the
    // original as its cause; flushing w is left to the caller.
    try {
      JaxbMarshaller mm = JaxbMarshaller.messageMarshaller();
      mm.wrapValue(message);
      mm.marshalToWriter(w);
    } catch (Exception e) {
      throw new RuntimeException(e.toString(), e);
    }
  }

  /**
   * Surrounds the marshalled SUCCESS message with comment markers, so the XML is hidden as markup
   * but still present in the raw response text.
   */
  public static void writeSuccessComment(Writer writer, String id) throws IOException {
    writer.append("<!-- ");
    Message messageObj = new Message();
    messageObj.setType(MessageType.SUCCESS);
    messageObj.setId(id);
    writeMessage(writer, messageObj);
    writer.append(" -->");
  }
}
