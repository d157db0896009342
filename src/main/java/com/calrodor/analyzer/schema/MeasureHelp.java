package com.calrodor.analyzer.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * On writing, every lamRelationalCube element comes before presentationFieldHelp.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MeasureHelp", propOrder = {
    "lamRelationalCube",
    "presentationFieldHelp"
})
public class MeasureHelp
    implements Serializable
{
    private final static long serialVersionUID = 12343L;
    // Each string becomes one repeated child element named after this field, in list order.
    protected List<String> lamRelationalCube;
    // Here this is a single child element, whereas in MetadataHelp the field of the same name is a
    // list.
    protected PresentationFieldHelp presentationFieldHelp;
    @XmlAttribute
    protected String presentationFieldName;
    @XmlAttribute
    protected String formula;

    /**
     * Gets the value of the lamRelationalCube property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the lamRelationalCube property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLamRelationalCube().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getLamRelationalCube() {
        // This never returns null. The first call stores an empty list, so duplicates and nulls
        // added through it are kept as given.
        if (lamRelationalCube == null) {
            lamRelationalCube = new ArrayList<String>();
        }
        return this.lamRelationalCube;
    }

    public boolean isSetLamRelationalCube() {
        // An empty list counts as unset, the same as null.
        return ((this.lamRelationalCube!= null)&&(!this.lamRelationalCube.isEmpty()));
    }

    // The next get creates a new empty list, and references returned earlier are detached.
    public void unsetLamRelationalCube() {
        this.lamRelationalCube = null;
    }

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
        this.presentationFieldHelp = value;
    }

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

}
