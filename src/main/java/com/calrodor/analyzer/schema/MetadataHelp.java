package com.calrodor.analyzer.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * ObjectFactory declares metadataHelp as a top-level element. On writing, all
 * presentationFieldHelp children come before all cubeHelp children.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetadataHelp", propOrder = {
    "presentationFieldHelp",
    "cubeHelp"
})
public class MetadataHelp
    implements Serializable
{
    private final static long serialVersionUID = 12343L;
    // Both lists are created lazily by their getters and have no setters, so callers change the
    // returned list in place.
    protected List<PresentationFieldHelp> presentationFieldHelp;
    protected List<CubeHelp> cubeHelp;
    // This is the only attribute. Its text is stored as given and is not checked here.
    @XmlAttribute
    protected String olapSchemaFile;

    /**
     * Gets the value of the presentationFieldHelp property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the presentationFieldHelp property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPresentationFieldHelp().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PresentationFieldHelp }
     * 
     * 
     */
    public List<PresentationFieldHelp> getPresentationFieldHelp() {
        // This never returns null, but calling it leaves the field non-null.
        // isSetPresentationFieldHelp therefore also treats an empty list as unset.
        if (presentationFieldHelp == null) {
            presentationFieldHelp = new ArrayList<PresentationFieldHelp>();
        }
        return this.presentationFieldHelp;
    }

    public boolean isSetPresentationFieldHelp() {
        return ((this.presentationFieldHelp!= null)&&(!this.presentationFieldHelp.isEmpty()));
    }

    // A list returned earlier by the getter is detached, and the next get creates a new empty one.
    public void unsetPresentationFieldHelp() {
        this.presentationFieldHelp = null;
    }

    /**
     * Gets the value of the cubeHelp property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cubeHelp property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCubeHelp().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CubeHelp }
     * 
     * 
     */
    public List<CubeHelp> getCubeHelp() {
        if (cubeHelp == null) {
            cubeHelp = new ArrayList<CubeHelp>();
        }
        return this.cubeHelp;
    }

    public boolean isSetCubeHelp() {
        return ((this.cubeHelp!= null)&&(!this.cubeHelp.isEmpty()));
    }

    public void unsetCubeHelp() {
        this.cubeHelp = null;
    }

    /**
     * Gets the value of the olapSchemaFile property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOlapSchemaFile() {
        return olapSchemaFile;
    }

    /**
     * Sets the value of the olapSchemaFile property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOlapSchemaFile(String value) {
        this.olapSchemaFile = value;
    }

    public boolean isSetOlapSchemaFile() {
        return (this.olapSchemaFile!= null);
    }

}
