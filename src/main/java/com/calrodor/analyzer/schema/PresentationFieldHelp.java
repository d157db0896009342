/*
 * Holds help and display metadata for one presentation field and maps it to XML through JAXB field
 * access. The scalar fields become attributes, while the nested original copy, the external
 * package names and the Property list become child elements in the declared propOrder. Each value
 * follows the same accessor pattern: isSet reports whether a field is non-null, and unset, where
 * present, returns it to null so the attribute or element is left out on marshalling. The two
 * lists are created lazily by their getters and handed out live, and the two Boolean flags read as
 * false while unset.
 */
package com.calrodor.analyzer.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Field-level access means JAXB reads and writes the fields directly, so the getters' defaults and
 * lazy list creation play no part in what is marshalled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PresentationFieldHelp", propOrder = {"originalPresentationFieldHelp","externalPackages","property"})
public class PresentationFieldHelp implements Serializable {
   // Fixed stamp for Java serialization; changing it makes previously serialized instances fail to
   // deserialize.
   private static final long serialVersionUID = 12343L; 
    @XmlAttribute
    protected String name;
    
    @XmlAttribute
    protected String displayLabel;

    @XmlAttribute
    protected String displayLabelPlural;

    @XmlAttribute
    protected String displayDescription;

    @XmlAttribute
    protected Boolean isDefaultFavorite;
    
    @XmlAttribute
    protected String businessGroup;

    @XmlAttribute
    protected String formatString;

    @XmlAttribute
    protected String formatCategory;

    @XmlAttribute
    protected Integer formatScale;    
    
    @XmlAttribute
    protected Boolean hidden;

    @XmlAttribute
    protected AttributeTypeEnum type;

    @XmlAttribute
    protected XMLGregorianCalendar updated;

    @XmlAttribute
    protected String updatedBy;
    
    // Has no attribute annotation, so it marshals as a nested element of this same type, which may
    // itself hold another original.
    protected PresentationFieldHelp originalPresentationFieldHelp;
    
    // Each string becomes one repeated externalPackages element; a null list and an empty list
    // both marshal to no elements.
    protected List<String> externalPackages;
    
    protected List<Property> property;
  
    public PresentationFieldHelp getOriginalPresentationFieldHelp() {
        return originalPresentationFieldHelp;
    }
    
    /**
     * Sets the value of the originalPresentationFieldHelp property.
     * 
     */
    public void setOriginalPresentationFieldHelp(PresentationFieldHelp value) {
        this.originalPresentationFieldHelp = value;
    }
    
    /**
     * Checks whether the originalPresentationFieldHelp property is set.
     * 
     */    
    public boolean isSetOriginalPresentationFieldHelp() {
        return (this.originalPresentationFieldHelp!= null);
    }

    /**
     * Gets the value of the externalPackages property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the externalPackages property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getExternalPackages().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getExternalPackages() {
        // Creates the list on first read so callers can add to it directly; later calls return
        // that same list, so edits persist in this object.
        if (externalPackages == null) {
            externalPackages = new ArrayList<String>();
        }
        return this.externalPackages;
    }

    /**
     * Checks whether the externalPackages list is set and not empty.
     * 
     */    
    public boolean isSetExternalPackages() {
        // An empty list counts as unset, so adding and then removing every item makes this false
        // again.
        return ((this.externalPackages!= null)&&(!this.externalPackages.isEmpty()));
    }

    public void unsetExternalPackages() {
        // Drops the list reference; the next getExternalPackages call starts a new empty list, and
        // any list a caller obtained earlier is no longer attached.
        this.externalPackages = null;
    }

    public List<Property> getProperty() {
        // Same lazy, live-list behaviour as getExternalPackages.
        if (property == null) {
            property = new ArrayList<Property>();
        }
        return this.property;
    }

    public boolean isSetProperty() {
        return ((this.property!= null)&&(!this.property.isEmpty()));
    }

    public void unsetProperty() {
        this.property = null;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
    
    public boolean isSetName() {
        return (this.name != null);
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String value) {
        this.displayLabel = value;
    }

    public boolean isSetDisplayLabel() {
        return (this.displayLabel != null);
    }
        
    public String getDisplayLabelPlural() {
        return displayLabelPlural;
    }

    public void setDisplayLabelPlural(String value) {
        this.displayLabelPlural = value;
    }

    public boolean isSetDisplayLabelPlural() {
        return (this.displayLabelPlural != null);
    }
      
    public String getDisplayDescription() {
        return displayDescription;
    }

    public void setDisplayDescription(String value) {
        this.displayDescription = value;
    }

    public boolean isSetDisplayDescription() {
        return (this.displayDescription != null);
    }

    // An absent attribute reads as false, so use isSetIsDefaultFavorite to tell an explicit false
    // from no value.
    public boolean isIsDefaultFavorite() {
        if (isDefaultFavorite == null) {
            return new Boolean("false");
        } else {
            return isDefaultFavorite;
        }
    }

    // Takes a primitive, so this can only store true or false; unsetIsDefaultFavorite is the way
    // back to null.
    public void setIsDefaultFavorite(boolean value) {
        this.isDefaultFavorite = value;
    }

    public boolean isSetIsDefaultFavorite() {
        return (this.isDefaultFavorite != null);
    }

    public void unsetIsDefaultFavorite() {
        this.isDefaultFavorite = null;
    }
    
    public String getBusinessGroup() {
        return businessGroup;
    }

    public void setBusinessGroup(String value) {
        this.businessGroup = value;
    }

    public boolean isSetBusinessGroup() {
        return (this.businessGroup != null);
    }
    
    public String getFormatString() {
        return formatString;
    }

    public void setFormatString(String value) {
        this.formatString = value;
    }

    public boolean isSetFormatString() {
        return (this.formatString != null);
    }
    
    public String getFormatCategory() {
        return formatCategory;
    }

    public void setFormatCategory(String value) {
        this.formatCategory = value;
    }

    public boolean isSetFormatCategory() {
        return (this.formatCategory != null);
    }

    // Precondition: the value must be set, because unboxing a null Integer here throws
    // NullPointerException; check isSetFormatScale first.
    public int getFormatScale() {
        return formatScale;
    }

    public void setFormatScale(int value) {
        this.formatScale = value;
    }

    public boolean isSetFormatScale() {
        return (this.formatScale != null);
    }

    public void unsetFormatScale() {
        this.formatScale = null;
    }     
    
    // Reads as false when the attribute is absent, matching isIsDefaultFavorite.
    public boolean isHidden() {
        if (hidden == null) {
            return new Boolean("false");
        } else {
            return hidden;
        }
    }

    public void setHidden(boolean value) {
        this.hidden = value;
    }

    public boolean isSetHidden() {
        return (this.hidden != null);
    }

    public void unsetHidden() {
        this.hidden = null;
    }

    public AttributeTypeEnum getType() {
        return type;
    }

    public void setType(AttributeTypeEnum value) {
        this.type = value;
    } 
    
    public boolean isSetType() {
        return (this.type != null);
    }
    
    // Returns the stored calendar object itself, so changes a caller makes to it alter this
    // instance.
    public XMLGregorianCalendar getUpdated() {
        return updated;
    }

    public void setUpdated(XMLGregorianCalendar value) {
        this.updated = value;
    } 
    
    public boolean isSetUpdated() {
        return (this.updated != null);
    }
    
    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String value) {
        this.updatedBy = value;
    }    
    
    public boolean isSetUpdatedBy() {
        return (this.updatedBy != null);
    }    
}
