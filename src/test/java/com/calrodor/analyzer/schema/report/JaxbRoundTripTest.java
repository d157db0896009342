/*
 * Builds report and message objects from the schema classes, writes them to XML with
 * JaxbMarshaller, and reads them back with a new marshaller. Writing the read-back object again
 * must give exactly the same XML, and selected fields must keep their values. write calls
 * wrapValue before marshalToWriter, so the marshaller writes the value wrapped last.
 */
package com.calrodor.analyzer.schema.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrodor.analyzer.util.DateUtil;
import com.calrodor.analyzer.util.JaxbMarshaller;

import java.io.StringWriter;
import java.util.Date;

import org.junit.Test;

public class JaxbRoundTripTest {

  /**
   * marshalToWriter takes no value, so wrapValue must come first to give the marshaller the object
   * to write.
   */
  private static <T> String write(JaxbMarshaller<T> m, T value) throws Exception {
    m.wrapValue(value);
    StringWriter w = new StringWriter();
    m.marshalToWriter(w);
    return w.toString();
  }

  private static Attribute attribute(String formula) {
    Attribute a = new Attribute();
    a.setFormula(formula);
    return a;
  }

  @Test
  public void savedReportRoundTrip() throws Exception {
    Report report = new Report();
    report.setCube("Sales");
    report.setRowAttributes(new Attributes());
    report.getRowAttributes().getAttribute().add(attribute("[Product].[Product Family]"));
    report.setColumnAttributes(new Attributes());
    report.getColumnAttributes().getAttribute().add(attribute("[Time].[Year]"));
    Measure measure = new Measure();
    measure.setFormula("[Measures].[Unit Sales]");
    report.setMeasures(new Measures());
    report.getMeasures().getMeasure().add(measure);
    Filter filter = new Filter();
    filter.setFormula("[Store].[Store Country]");
    filter.setStaticSelection(new StaticSelection());
    filter.getStaticSelection().getItem().add("[Store].[USA]");
    report.setFilters(new Filters());
    report.getFilters().getFilter().add(filter);
    CommonStorageAttributes csa = new CommonStorageAttributes();
    csa.setPath(new Path());
    csa.getPath().setFolder("/public");
    csa.getPath().setName("sales.xanalyzer");
    csa.setCreatedBy("joe");
    // The creation time is the epoch instant, Date(0), turned into an XML time. The test later
    // turns it back into a Date and expects the same instant.
    csa.setCreated(DateUtil.toXmlTime(new Date(0L)));
    ReportRecord record = new ReportRecord();
    record.setCommonStorageAttributes(csa);
    record.setReport(report);

    String xml = write(JaxbMarshaller.reportRecordMarshaller(), record);
    JaxbMarshaller<ReportRecord> reader = JaxbMarshaller.reportRecordMarshaller();
    ReportRecord back = reader.unmarshalString(xml);
    // The two XML strings are compared character for character, so element order, attributes and
    // date format must all survive the round trip unchanged.
    assertEquals(xml, write(reader, back));
    assertEquals("sales.xanalyzer", back.getCommonStorageAttributes().getPath().getName());
    assertEquals(new Date(0L), back.getCommonStorageAttributes().getCreated().toGregorianCalendar().getTime());
    assertEquals("[Time].[Year]", back.getReport().getColumnAttributes().getAttribute().get(0).getFormula());
    assertEquals("[Store].[USA]", back.getReport().getFilters().getFilter().get(0).getStaticSelection().getItem().get(0));
  }

  @Test
  public void messageRoundTrip() throws Exception {
    Message message = new Message();
    message.setType(MessageType.WARN);
    message.setId("ExceededMaxChartValues");
    message.setDetails("<b>too many</b>");
    message.setCols(3);
    message.setTruncate(TruncateType.ROW);
    String xml = write(JaxbMarshaller.messageMarshaller(), message);
    // Details text with markup is escaped as &lt;b&gt; and not written as child elements. The type
    // enum is written as its name.
    assertTrue(xml, xml.contains("type=\"WARN\"") && xml.contains("&lt;b&gt;too many"));
    JaxbMarshaller<Message> reader = JaxbMarshaller.messageMarshaller();
    assertEquals(xml, write(reader, reader.unmarshalString(xml)));
  }
}
