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
 * Java class for SelectionItems complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SelectionItems">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.calrodor.com}selectionItem" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SelectionItems", propOrder = { "selectionItem" })
public class SelectionItems implements Serializable {
  private static final long serialVersionUID = 1L;

  // The schema gives maxOccurs unbounded with the default minOccurs of 1, so valid XML has at
  // least one item. Nothing here enforces that: an empty list marshals with no selectionItem
  // elements.
  @XmlElement(required = true)
  protected List<SelectionItem> selectionItem;

  /**
   * 
   * This accessor returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the selectionItem property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getSelectionItem().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link SelectionItem }
   * 
   * 
   */
  public List<SelectionItem> getSelectionItem() {
    // Lazily created, so the getter never returns null and callers add items straight to the
    // returned list.
    if (selectionItem == null) {
      selectionItem = new ArrayList<SelectionItem>();
    }
    return this.selectionItem;
  }

}
