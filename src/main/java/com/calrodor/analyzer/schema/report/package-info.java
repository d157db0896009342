/**
 * Puts this package's JAXB-mapped types and their elements into one XML namespace, with nested
 * elements namespace-qualified too.
 */
@XmlSchema(namespace = "http://www.calrodor.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
