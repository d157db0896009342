package com.calrodor.analyzer.schema;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * fieldHelp is the only child element and every other field is an attribute. Binding is by field,
 * so the accessors are not used for XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CubeHelp", propOrder = {
    "fieldHelp"
})
public class CubeHelp
    implements Serializable
{
    // This value is shared with the rest of the package. Changing it breaks deserialization of
    // earlier serialized instances.
    private final static long serialVersionUID = 12343L;
    protected FieldHelp fieldHelp;
    @XmlAttribute
    protected String formula;
    @XmlAttribute
    protected String displayLabel;
    @XmlAttribute
    protected String originalDisplayLabel;
    @XmlAttribute
    protected String displayDesc;
    @XmlAttribute
    protected String originalDisplayDesc;
    @XmlAttribute
    protected String configurationDesc;
    @XmlAttribute
    protected String resourceURL;
    // It is boxed so that a missing attribute stays null and is left out on writing, instead of
    // being stored as false.
    @XmlAttribute
    protected Boolean hidden;
    // The calendar is mutable and getUpdated hands back this same instance, so any change made
    // through it changes the stored value.
    @XmlAttribute
    protected XMLGregorianCalendar updated;
    @XmlAttribute
    protected String updatedBy;

    /**
     * Gets the value of the fieldHelp property.
     * 
     * @return
     *     possible object is
     *     {@link FieldHelp }
     *     
     */
    public FieldHelp getFieldHelp() {
        return fieldHelp;
    }

    /**
     * Sets the value of the fieldHelp property.
     * 
     * @param value
     *     allowed object is
     *     {@link FieldHelp }
     *     
     */
    public void setFieldHelp(FieldHelp value) {
        this.fieldHelp = value;
    }

    public boolean isSetFieldHelp() {
        return (this.fieldHelp!= null);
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
     * Gets the value of the displayLabel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayLabel() {
        return displayLabel;
    }

    /**
     * Sets the value of the displayLabel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayLabel(String value) {
        this.displayLabel = value;
    }

    public boolean isSetDisplayLabel() {
        return (this.displayLabel!= null);
    }

    /**
     * Gets the value of the originalDisplayLabel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOriginalDisplayLabel() {
        return originalDisplayLabel;
    }

    /**
     * Sets the value of the originalDisplayLabel property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOriginalDisplayLabel(String value) {
        this.originalDisplayLabel = value;
    }

    public boolean isSetOriginalDisplayLabel() {
        return (this.originalDisplayLabel!= null);
    }

    /**
     * Gets the value of the displayDesc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDisplayDesc() {
        return displayDesc;
    }

    /**
     * Sets the value of the displayDesc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDisplayDesc(String value) {
        this.displayDesc = value;
    }

    public boolean isSetDisplayDesc() {
        return (this.displayDesc!= null);
    }

    /**
     * Gets the value of the originalDisplayDesc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOriginalDisplayDesc() {
        return originalDisplayDesc;
    }

    /**
     * Sets the value of the originalDisplayDesc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOriginalDisplayDesc(String value) {
        this.originalDisplayDesc = value;
    }

    public boolean isSetOriginalDisplayDesc() {
        return (this.originalDisplayDesc!= null);
    }

    /**
     * Gets the value of the configurationDesc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConfigurationDesc() {
        return configurationDesc;
    }

    /**
     * Sets the value of the configurationDesc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConfigurationDesc(String value) {
        this.configurationDesc = value;
    }

    public boolean isSetConfigurationDesc() {
        return (this.configurationDesc!= null);
    }

    /**
     * Gets the value of the resourceURL property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResourceURL() {
        return resourceURL;
    }

    /**
     * Sets the value of the resourceURL property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResourceURL(String value) {
        this.resourceURL = value;
    }

    public boolean isSetResourceURL() {
        return (this.resourceURL!= null);
    }

    /**
     * Gets the value of the hidden property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isHidden() {
        // A missing value and false both read as false here. Use isSetHidden to tell them apart.
        if (hidden == null) {
            return false;
        } else {
            return hidden;
        }
    }

    /**
     * Sets the value of the hidden property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setHidden(boolean value) {
        // This takes a primitive, so it cannot clear the value. Use unsetHidden for that.
        this.hidden = value;
    }

    public boolean isSetHidden() {
        return (this.hidden!= null);
    }

    // After this call the attribute is left out on writing, and isHidden reports false.
    public void unsetHidden() {
        this.hidden = null;
    }

    /**
     * Gets the value of the updated property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getUpdated() {
        return updated;
    }

    /**
     * Sets the value of the updated property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setUpdated(XMLGregorianCalendar value) {
        // No copy is made, so later changes to the passed calendar show up here.
        this.updated = value;
    }

    public boolean isSetUpdated() {
        return (this.updated!= null);
    }

    /**
     * Gets the value of the updatedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUpdatedBy() {
        return updatedBy;
    }

    /**
     * Sets the value of the updatedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUpdatedBy(String value) {
        this.updatedBy = value;
    }

    public boolean isSetUpdatedBy() {
        return (this.updatedBy!= null);
    }
}
