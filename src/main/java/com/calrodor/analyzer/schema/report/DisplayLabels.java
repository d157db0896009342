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
 * Holds a list of DisplayLabel entries plus a propertyName attribute. With FIELD access both are
 * bound directly, so the lazy creation in getDisplayLabel does not run during unmarshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DisplayLabels", propOrder = {
    "displayLabel"
})
public class DisplayLabels
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    @XmlElement(required = true)
    protected List<DisplayLabel> displayLabel;
    // An attribute, so it is written on the DisplayLabels element itself rather than as a child.
    @XmlAttribute
    protected String propertyName;

    /**
     * Gets the value of the displayLabel property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the displayLabel property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDisplayLabel().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DisplayLabels.DisplayLabel }
     * 
     * 
     */
    public List<DisplayLabel> getDisplayLabel() {
        // Created lazily so callers can add to it directly. An instance with no displayLabel
        // elements reads back as an empty list, not null.
        if (displayLabel == null) {
            displayLabel = new ArrayList<DisplayLabel>();
        }
        return this.displayLabel;
    }

    /**
     * Gets the value of the propertyName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Sets the value of the propertyName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPropertyName(String value) {
        this.propertyName = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;attribute name="label" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="labelPlural" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="locale" type="{http://www.w3.org/2001/XMLSchema}string" />
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DisplayLabel
        implements Serializable
    {

        /**
         * The nested class is serialized on its own, so it carries its own serialVersionUID.
         * Changing it breaks reading earlier serialized forms.
         */
        private final static long serialVersionUID = 1L;
        /**
         * All three attributes are independent strings. Nothing here ties label or labelPlural to
         * a non-null locale, so any of them may be null.
         */
        @XmlAttribute
        protected String locale;
        @XmlAttribute
        protected String label;
        @XmlAttribute
        protected String labelPlural;

        /**
         * Gets the value of the locale property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLocale() {
            return locale;
        }

        /**
         * Sets the value of the locale property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLocale(String value) {
            this.locale = value;
        }

        /**
         * Gets the value of the label property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLabel() {
            return label;
        }

        /**
         * Sets the value of the label property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLabel(String value) {
            this.label = value;
        }

        /**
         * Gets the value of the labelPlural property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getLabelPlural() {
            return labelPlural;
        }

        /**
         * Sets the value of the labelPlural property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setLabelPlural(String value) {
            this.labelPlural = value;
        }

    }

}
