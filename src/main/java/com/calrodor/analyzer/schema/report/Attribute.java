/*
 * Describes one report attribute for JAXB field-based binding: formula, subtotal flag, sort order
 * and the gembar values are XML attributes, while display labels, display format, the Property
 * list and a link are child elements in propOrder. Two getters replace an unset value with a
 * default, true for showSubtotal and ASC for the sort order, so readers never see null there while
 * marshalling still omits what was never set.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Attribute complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Attribute", propOrder = {"displayLabels","displayFormat","property","link"})
public class Attribute implements Serializable {

    private static final long serialVersionUID = 1L;    	
	
	@XmlAttribute
	protected String formula;

	@XmlAttribute
	protected Boolean showSubtotal;

	@XmlAttribute
	protected SortOrderEnum sortOrderEnum;

	@XmlAttribute
	protected String gembarId;

	@XmlAttribute
	protected BigInteger gembarOrdinal;
	
	// These four carry no annotation and so marshal as child elements in propOrder.
	protected DisplayLabels displayLabels;
	protected DisplayFormat displayFormat;
	protected List<Property> property;
    protected Link link;
    
    public DisplayLabels getDisplayLabels() {
		return displayLabels;
	}

	public void setDisplayLabels(DisplayLabels displayLabels) {
		this.displayLabels = displayLabels;
	}

	public DisplayFormat getDisplayFormat() {
		return displayFormat;
	}

	public void setDisplayFormat(DisplayFormat displayFormat) {
		this.displayFormat = displayFormat;
	}

	// Created on first read and returned live; there is no setter, so items are added through this
	// list.
	public List<Property> getProperty() {
        if (property == null) {
            property = new ArrayList<Property>();
        }
        return this.property;
    }

    public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String value) {
		this.formula = value;
	}
	
    /**
     * The value is {@code true} by default
     */
	public boolean isShowSubtotal() {
		// Unset reads as true; passing null to setShowSubtotal restores that default.
		if(showSubtotal==null) {
			return new Boolean(true);
		} else {		
			return showSubtotal;
		}
	}

	public void setShowSubtotal(Boolean value) {
		this.showSubtotal = value;
	}
	public SortOrderEnum getSortOrderEnum() {
		// Unset reads as ASC; the stored value stays null, so marshalling leaves the attribute
		// out.
		if(sortOrderEnum==null) {
			return SortOrderEnum.ASC;
		} else {
		    return sortOrderEnum;
		}
	}

	public void setSortOrderEnum(SortOrderEnum value) {
		this.sortOrderEnum = value;
	}
	
	public String getGembarId() {
		return gembarId;
	}

	public void setGembarId(String value) {
		this.gembarId = value;
	}

	public BigInteger getGembarOrdinal() {
		return gembarOrdinal;
	}

	public void setGembarOrdinal(BigInteger value) {
		this.gembarOrdinal = value;
	}
}
