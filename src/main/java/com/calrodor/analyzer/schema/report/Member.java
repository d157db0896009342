package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Member complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Member"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="formula" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="caption" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="pos" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Member")
public class Member implements Serializable {
	
	/**
	 * Kept at 1 so earlier serialized instances stay readable; changing it makes those streams
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * With FIELD access, JAXB binds these fields directly as XML attributes, so the getters and
	 * their defaults play no part in marshalling.
	 */
	@XmlAttribute
    protected String formula;
    @XmlAttribute
    protected String caption;
    @XmlAttribute
    protected BigInteger pos;

    /**
     * @return the formula
     */
    public String getFormula() {
        return formula;
    }

    /**
     * @param formula the formula to set
     */
    public void setFormula(String formula) {
        this.formula = formula;
    }

    /**
     * @return the caption
     */
    public String getCaption() {
        return caption;
    }

    /**
     * @param caption the caption to set
     */
    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * @return the position
     */
    public BigInteger getPos() {
    	// An absent pos reads as zero, but the field stays null, so a marshalled copy still omits
    	// the attribute.
    	if (pos == null) {
    		return new BigInteger("0");
    	}
        return pos;
    }

    /**
     * @param pos the position to set
     */
    public void setPos(BigInteger pos) {
        this.pos = pos;
    }

}
