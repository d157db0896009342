/**
 * Places this package's XML types in one namespace and namespace-qualifies their local elements.
 */
@XmlSchema(namespace = "http://www.calrodor.com", elementFormDefault = XmlNsForm.QUALIFIED)
package com.calrodor.analyzer.schema;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
