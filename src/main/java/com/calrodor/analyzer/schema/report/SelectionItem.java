package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SelectionItem complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="SelectionItem">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.calrodor.com}selectionMember" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="type" type="{http://www.calrodor.com}SelectionItemEnum" />
 *       &lt;attribute name="op">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *             &lt;enumeration value="SELECT"/>
 *             &lt;enumeration value="INCLUDE"/>
 *             &lt;enumeration value="EXCLUDE"/>
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SelectionItem", propOrder = { "selectionMember" })
public class SelectionItem implements Serializable {
  private static final long serialVersionUID = 1L;

  // Zero or more selectionMember elements. With no @XmlElement, the element name is the field
  // name.
  protected List<SelectionMember> selectionMember;
  @XmlAttribute
  protected SelectionItemEnum type;
  // Null means the attribute was absent. getOp substitutes SELECT; getType has no such default.
  @XmlAttribute
  protected SelectionOpEnum op;

  /**
   * 
   * This accessor returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the selectionMember property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getSelectionMember().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link SelectionMember }
   * 
   * 
   */
  public List<SelectionMember> getSelectionMember() {
    // Created on first access, so callers can add to the list without a null check.
    if (selectionMember == null) {
      selectionMember = new ArrayList<SelectionMember>();
    }
    return this.selectionMember;
  }

  /**
   * Gets the value of the type property.
   * 
   * @return possible object is {@link SelectionItemEnum }
   * 
   */
  public SelectionItemEnum getType() {
    return type;
  }

  /**
   * Sets the value of the type property.
   * 
   * @param value allowed object is {@link SelectionItemEnum }
   * 
   */
  public void setType(SelectionItemEnum value) {
    this.type = value;
  }

  /**
   * Gets the value of the op property.
   * 
   * @return possible object is {@link SelectionOpEnum }
   * 
   */
  public SelectionOpEnum getOp() {
    // An absent op attribute reads as SELECT, so this getter never returns null. Marshalling reads
    // the field, not the getter, so an unset op is omitted from output rather than written as
    // SELECT.
    if (op == null) {
      return SelectionOpEnum.SELECT;
    } else {
      return op;
    }
  }

  /**
   * Sets the value of the op property.
   * 
   * @param value allowed object is {@link SelectionOpEnum }
   * 
   */
  public void setOp(SelectionOpEnum value) {
    // Passing null removes the attribute from output, and getOp then reports SELECT again.
    this.op = value;
  }

}
