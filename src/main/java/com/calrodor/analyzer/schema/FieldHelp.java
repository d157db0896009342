package com.calrodor.analyzer.schema;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Children are written in propOrder order: all attributeHelp elements first, then measureHelp,
 * hierarchyInfo, and businessGroupInfo. Each list holds the repeated elements of one kind.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FieldHelp", propOrder = {
    "attributeHelp",
    "measureHelp",
    "hierarchyInfo",
    "businessGroupInfo"
})
public class FieldHelp
    implements Serializable
{
    private final static long serialVersionUID = 12343L;
    // These lists stay null until a getter or unmarshalling creates them. There are no setters, so
    // callers change the returned list in place.
    protected List<AttributeHelp> attributeHelp;
    protected List<MeasureHelp> measureHelp;
    protected List<HierarchyInfo> hierarchyInfo;
    protected List<BusinessGroupInfo> businessGroupInfo;

    /**
     * Gets the value of the attributeHelp property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the attributeHelp property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAttributeHelp().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AttributeHelp }
     * 
     * 
     */
    public List<AttributeHelp> getAttributeHelp() {
        // Creating the list on first read means callers never get null. But a plain read makes the
        // field non-null, which is why isSetAttributeHelp also checks for emptiness.
        if (attributeHelp == null) {
            attributeHelp = new ArrayList<AttributeHelp>();
        }
        return this.attributeHelp;
    }

    public boolean isSetAttributeHelp() {
        // An empty list counts as unset, the same as null.
        return ((this.attributeHelp!= null)&&(!this.attributeHelp.isEmpty()));
    }

    // This drops the list. A list returned earlier by the getter no longer affects this object,
    // and the next get creates a new empty list.
    public void unsetAttributeHelp() {
        this.attributeHelp = null;
    }

    /**
     * Gets the value of the measureHelp property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the measureHelp property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMeasureHelp().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MeasureHelp }
     * 
     * 
     */
    public List<MeasureHelp> getMeasureHelp() {
        if (measureHelp == null) {
            measureHelp = new ArrayList<MeasureHelp>();
        }
        return this.measureHelp;
    }

    public boolean isSetMeasureHelp() {
        return ((this.measureHelp!= null)&&(!this.measureHelp.isEmpty()));
    }

    // The same applies here as in unsetAttributeHelp: references returned earlier are detached.
    public void unsetMeasureHelp() {
        this.measureHelp = null;
    }

    /**
     * Gets the value of the hierarchyInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the hierarchyInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getHierarchyInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link HierarchyInfo }
     * 
     * 
     */
    public List<HierarchyInfo> getHierarchyInfo() {
        if (hierarchyInfo == null) {
            hierarchyInfo = new ArrayList<HierarchyInfo>();
        }
        return this.hierarchyInfo;
    }

    public boolean isSetHierarchyInfo() {
        return ((this.hierarchyInfo!= null)&&(!this.hierarchyInfo.isEmpty()));
    }

    public void unsetHierarchyInfo() {
        this.hierarchyInfo = null;
    }

    /**
     * Gets the value of the businessGroupInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the businessGroupInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBusinessGroupInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link BusinessGroupInfo }
     * 
     * 
     */
    public List<BusinessGroupInfo> getBusinessGroupInfo() {
        if (businessGroupInfo == null) {
            businessGroupInfo = new ArrayList<BusinessGroupInfo>();
        }
        return this.businessGroupInfo;
    }

    public boolean isSetBusinessGroupInfo() {
        return ((this.businessGroupInfo!= null)&&(!this.businessGroupInfo.isEmpty()));
    }

    public void unsetBusinessGroupInfo() {
        this.businessGroupInfo = null;
    }

}
