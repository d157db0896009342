/*
 * JAXB-bound holder for a formula attribute and its list of replacement option strings, each
 * marshalled as a repeated replacementOption element.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AttributeReplacement complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeReplacement", propOrder = {"replacementOption"})
public class AttributeReplacement implements Serializable {
   
    private static final long serialVersionUID = 1L;
	// Marked required for schema generation; the lazy getter below means reading never yields null
	// even when no options were unmarshalled.
	@XmlElement(required = true)
    protected List<String> replacementOption;
	
	@XmlAttribute
	protected String formula;

    public List<String> getReplacementOption() {
        // Live list; add options through it.
        if (replacementOption == null) {
            replacementOption = new ArrayList<String>();
        }
        return this.replacementOption;
    }

    public String getFormula() {
    	return formula;
    }

    public void setFormula(String value) {
		this.formula = value;
    }
}
