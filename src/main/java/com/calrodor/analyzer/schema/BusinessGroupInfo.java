package com.calrodor.analyzer.schema;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Both fields are attributes and there are no child elements. An instance with neither field set
 * still writes an element, just an empty one.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BusinessGroupInfo")
public class BusinessGroupInfo
    implements Serializable
{

	/**
	 * This value is shared with the rest of the package. Changing it breaks deserialization of
	 * earlier serialized instances.
	 */
	private static final long serialVersionUID = 12343L;

	@XmlAttribute
    protected String businessGroup;
    @XmlAttribute
    protected String description;

    /**
     * Gets the value of the businessGroup property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBusinessGroup() {
        return businessGroup;
    }

    /**
     * Sets the value of the businessGroup property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBusinessGroup(String value) {
        this.businessGroup = value;
    }

    /**
     * Only null counts as unset, so an empty string is reported as set.
     */
    public boolean isSetBusinessGroup() {
        return (this.businessGroup!= null);
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    public boolean isSetDescription() {
        return (this.description!= null);
    }

}
