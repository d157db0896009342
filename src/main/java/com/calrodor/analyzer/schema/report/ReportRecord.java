package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ReportRecord complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ReportRecord">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.calrodor.com}commonStorageAttributes"/>
 *         &lt;element ref="{http://www.calrodor.com}report"/>
 *         &lt;element ref="{http://www.calrodor.com}uiAttributes" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportRecord", propOrder = { "commonStorageAttributes",
    "report", "uiAttributes" })
public class ReportRecord implements Serializable {
  // Changing this value makes instances serialized before the change fail to deserialize.
  private static final long serialVersionUID = 1L;

  // required = true shapes the schema. An input read without schema validation can still leave
  // this field null.
  @XmlElement(required = true)
  protected CommonStorageAttributes commonStorageAttributes;
  @XmlElement(required = true)
  protected Report report;
  // With no @XmlElement, the element name comes from the field name, "uiAttributes". The field
  // stays null until the getter or unmarshalling creates the list.
  protected List<UIAttributes> uiAttributes;

  /**
   * Gets the value of the commonStorageAttributes property.
   * 
   * @return possible object is {@link CommonStorageAttributes }
   * 
   */
  public CommonStorageAttributes getCommonStorageAttributes() {
    return commonStorageAttributes;
  }

  /**
   * Sets the value of the commonStorageAttributes property.
   * 
   * @param value allowed object is {@link CommonStorageAttributes }
   * 
   */
  public void setCommonStorageAttributes(CommonStorageAttributes value) {
    this.commonStorageAttributes = value;
  }

  /**
   * Gets the value of the report property.
   * 
   * @return possible object is {@link Report }
   * 
   */
  public Report getReport() {
    return report;
  }

  /**
   * Sets the value of the report property.
   * 
   * @param value allowed object is {@link Report }
   * 
   */
  public void setReport(Report value) {
    this.report = value;
  }

  /**
   * 
   * This accessor returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the uiAttributes property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getUiAttributes().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link UIAttributes }
   * 
   * 
   */
  public List<UIAttributes> getUiAttributes() {
    // Lazy creation means the getter never returns null. An unset list and an empty list both
    // marshal with no uiAttributes elements.
    if (uiAttributes == null) {
      uiAttributes = new ArrayList<UIAttributes>();
    }
    return this.uiAttributes;
  }

}
