package com.calrodor.analyzer.schema;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding is by field, so JAXB reads and writes the fields directly and the accessors below play
 * no part in XML. presentationFieldHelp is the only child element. Every other field is an XML
 * attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AttributeHelp", propOrder = {
    "presentationFieldHelp"
})
public class AttributeHelp
    implements Serializable
{                                               

	// Every class in this package uses this same value. Changing it stops earlier serialized
	// instances from deserializing.
	private static final long serialVersionUID = 12343L;
	
	// It has no annotation, so under field access it maps to a child element, the one named in
	// propOrder.
	protected PresentationFieldHelp presentationFieldHelp;
    @XmlAttribute
    protected String presentationFieldName;
    @XmlAttribute
    protected String lamDimension;
    @XmlAttribute
    protected String formula;
    @XmlAttribute
    protected String hierarchy;
    @XmlAttribute
    protected String currentDateMember;
    // This attribute is written as the enum constant's name (see AttributeTypeEnum).
    @XmlAttribute
    protected AttributeTypeEnum type;
    @XmlAttribute
    protected String geoRole;
    // This is kept as one plain string and is not split or checked here.
    @XmlAttribute
    protected String geoRequiredParents;

    /**
     * Gets the value of the presentationFieldHelp property.
     * 
     * @return
     *     possible object is
     *     {@link PresentationFieldHelp }
     *     
     */
    public PresentationFieldHelp getPresentationFieldHelp() {
        return presentationFieldHelp;
    }

    /**
     * Sets the value of the presentationFieldHelp property.
     * 
     * @param value
     *     allowed object is
     *     {@link PresentationFieldHelp }
     *     
     */
    public void setPresentationFieldHelp(PresentationFieldHelp value) {
        // Passing null clears the value, so isSetPresentationFieldHelp becomes false and the
        // element is left out when written.
        this.presentationFieldHelp = value;
    }

    // This is true only when the field is non-null, so an empty string still counts as set. Every
    // isSet method in this class follows the same rule.
    public boolean isSetPresentationFieldHelp() {
        return (this.presentationFieldHelp!= null);
    }

    /**
     * Gets the value of the presentationFieldName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPresentationFieldName() {
        return presentationFieldName;
    }

    /**
     * Sets the value of the presentationFieldName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPresentationFieldName(String value) {
        this.presentationFieldName = value;
    }

    public boolean isSetPresentationFieldName() {
        return (this.presentationFieldName!= null);
    }

    /**
     * Gets the value of the lamDimension property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLamDimension() {
        return lamDimension;
    }

    /**
     * Sets the value of the lamDimension property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLamDimension(String value) {
        this.lamDimension = value;
    }

    public boolean isSetLamDimension() {
        return (this.lamDimension!= null);
    }

    /**
     * Gets the value of the formula property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFormula() {
        return formula;
    }

    /**
     * Sets the value of the formula property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFormula(String value) {
        this.formula = value;
    }

    public boolean isSetFormula() {
        return (this.formula!= null);
    }

    /**
     * Gets the value of the hierarchy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHierarchy() {
        return hierarchy;
    }

    /**
     * Sets the value of the hierarchy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHierarchy(String value) {
        this.hierarchy = value;
    }

    public boolean isSetHierarchy() {
        return (this.hierarchy!= null);
    }

    /**
     * Gets the value of the currentDateMember property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCurrentDateMember() {
        return currentDateMember;
    }

    /**
     * Sets the value of the currentDateMember property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCurrentDateMember(String value) {
        this.currentDateMember = value;
    }

    public boolean isSetCurrentDateMember() {
        return (this.currentDateMember!= null);
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link AttributeTypeEnum }
     *     
     */
    public AttributeTypeEnum getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link AttributeTypeEnum }
     *     
     */
    public void setType(AttributeTypeEnum value) {
        this.type = value;
    }

    public boolean isSetType() {
        return (this.type!= null);
    }

    /**
     * Gets the value of the geoRole property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeoRole() {
        return geoRole;
    }

    /**
     * Sets the value of the geoRole property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeoRole(String value) {
        this.geoRole = value;
    }

    public boolean isSetGeoRole() {
        return (this.geoRole!= null);
    }

    /**
     * Gets the value of the geoRequiredParents property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeoRequiredParents() {
        return geoRequiredParents;
    }

    /**
     * Sets the value of the geoRequiredParents property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeoRequiredParents(String value) {
        this.geoRequiredParents = value;
    }

    public boolean isSetGeoRequiredParents() {
        return (this.geoRequiredParents!= null);
    }

}
