package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LabelWidths", propOrder = {
    "labelWidth"
})
public class LabelWidths
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    // Unlike the other list wrappers, this element is not marked required, so zero labelWidth
    // entries is valid XML.
    protected List<LabelWidth> labelWidth;
    // actualWidths is kept as an unparsed string. This class does not relate it to the labelWidth
    // entries.
    @XmlAttribute
    protected String actualWidths;

    /**
     * Gets the value of the labelWidth property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the labelWidth property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLabelWidth().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link LabelWidth }
     * 
     * 
     */
    public List<LabelWidth> getLabelWidth() {
        // Created on first access, so the getter never returns null, and changes to the returned
        // list are stored in this object.
        if (labelWidth == null) {
            labelWidth = new ArrayList<LabelWidth>();
        }
        return this.labelWidth;
    }

    /**
     * Gets the value of the actualWidths property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActualWidths() {
        return actualWidths;
    }

    /**
     * Sets the value of the actualWidths property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActualWidths(String value) {
        this.actualWidths = value;
    }

}
