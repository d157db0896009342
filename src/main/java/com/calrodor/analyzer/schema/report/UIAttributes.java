package com.calrodor.analyzer.schema.report;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for UIAttributes complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="UIAttributes">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.calrodor.com}rowFieldWidths" minOccurs="0"/>
 *         &lt;element ref="{http://www.calrodor.com}columnDataFieldWidths" minOccurs="0"/>
 *         &lt;element name="pluginData" type="{http://www.w3.org/2001/XMLSchema}string" default="[]"/>
 *       &lt;/sequence>
 *       &lt;attribute name="showFieldList" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="showFieldLayout" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="showFilterPanel" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UIAttributes", propOrder = { "rowFieldWidths",
    "columnDataFieldWidths", "pluginData" })
public class UIAttributes implements Serializable {
  private static final long serialVersionUID = 1L;

  // Both width elements are optional and null when absent.
  protected LabelWidths rowFieldWidths;
  protected LabelWidths columnDataFieldWidths;
  // defaultValue fills in "[]" only when the element is present but empty. An absent element
  // leaves the field null, and getPluginData does not substitute.
  @XmlElement(required = true, defaultValue = "[]")
  protected String pluginData;
  // Boolean wrappers keep "absent" apart from an explicit value. The schema defaults are applied
  // only in the is* getters, not when marshalling.
  @XmlAttribute
  protected Boolean showFieldList;
  @XmlAttribute
  protected Boolean showFieldLayout;
  @XmlAttribute
  protected Boolean showFilterPanel;

  /**
   * Gets the value of the rowFieldWidths property.
   * 
   * @return possible object is {@link LabelWidths }
   * 
   */
  public LabelWidths getRowFieldWidths() {
    return rowFieldWidths;
  }

  /**
   * Sets the value of the rowFieldWidths property.
   * 
   * @param value allowed object is {@link LabelWidths }
   * 
   */
  public void setRowFieldWidths(LabelWidths value) {
    this.rowFieldWidths = value;
  }

  /**
   * Gets the value of the columnDataFieldWidths property.
   * 
   * @return possible object is {@link LabelWidths }
   * 
   */
  public LabelWidths getColumnDataFieldWidths() {
    return columnDataFieldWidths;
  }

  /**
   * Sets the value of the columnDataFieldWidths property.
   * 
   * @param value allowed object is {@link LabelWidths }
   * 
   */
  public void setColumnDataFieldWidths(LabelWidths value) {
    this.columnDataFieldWidths = value;
  }

  /**
   * Gets the value of the pluginData property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getPluginData() {
    return pluginData;
  }

  /**
   * Sets the value of the pluginData property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setPluginData(String value) {
    this.pluginData = value;
  }

  /**
   * Gets the value of the showFieldList property.
   * 
   * 
   */
  public boolean isShowFieldList() {
    // Absent reads as true, matching the schema default.
    if (showFieldList == null) {
      return true;
    } else {
      return showFieldList;
    }
  }

  /**
   * Sets the value of the showFieldList property.
   * 
   * 
   */
  public void setShowFieldList(Boolean value) {
    // Null removes the attribute from output, and the getter falls back to its default.
    this.showFieldList = value;
  }

  /**
   * Gets the value of the showFieldLayout property.
   * 
   * 
   */
  public boolean isShowFieldLayout() {
    if (showFieldLayout == null) {
      return true;
    } else {
      return showFieldLayout;
    }
  }

  /**
   * Sets the value of the showFieldLayout property.
   * 
   * 
   */
  public void setShowFieldLayout(Boolean value) {
    this.showFieldLayout = value;
  }

  /**
   * Gets the value of the showFilterPanel property.
   * 
   * 
   */
  public boolean isShowFilterPanel() {
    // Absent reads as false, unlike showFieldList and showFieldLayout, which default to true.
    if (showFilterPanel == null) {
      return false;
    } else {
      return showFilterPanel;
    }
  }

  /**
   * Sets the value of the showFilterPanel property.
   * 
   * 
   */
  public void setShowFilterPanel(Boolean value) {
    this.showFilterPanel = value;
  }

}
