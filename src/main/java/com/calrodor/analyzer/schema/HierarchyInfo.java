package com.calrodor.analyzer.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * levelInfo is the only child element, and formula is an attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "HierarchyInfo", propOrder = {
    "levelInfo"
})
public class HierarchyInfo
    implements Serializable
{

	private static final long serialVersionUID = 12343L;
	
	// This is marked required in the schema, but nothing here stops the list from being null or
	// empty. isSetLevelInfo reports either case as unset.
	@XmlElement(required = true)
    protected List<LevelInfo> levelInfo;
    @XmlAttribute
    protected String formula;

    /**
     * Gets the value of the levelInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the levelInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLevelInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LevelInfo }
     * 
     * 
     */
    public List<LevelInfo> getLevelInfo() {
        // This never returns null. The first call stores and returns an empty list.
        if (levelInfo == null) {
            levelInfo = new ArrayList<LevelInfo>();
        }
        return this.levelInfo;
    }

    public boolean isSetLevelInfo() {
        return ((this.levelInfo!= null)&&(!this.levelInfo.isEmpty()));
    }

    // A list returned earlier by getLevelInfo is detached from this object after this call.
    public void unsetLevelInfo() {
        this.levelInfo = null;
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
