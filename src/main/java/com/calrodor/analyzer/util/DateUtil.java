package com.calrodor.analyzer.util;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Date conversions for the report XML.
 */
public class DateUtil {

  /**
   * The date as an XML dateTime in the JVM default zone.
   */
  public static XMLGregorianCalendar toXmlTime(Date date) {
    GregorianCalendar cal = new GregorianCalendar();
    cal.setTime(date);
    try {
      return DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
    } catch (DatatypeConfigurationException e) {
      throw new RuntimeException(e);
    }
  }
}
