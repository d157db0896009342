package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * ago and ahead are plain attributes with no default, and either may be null when absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DynamicTimeSelection")
public class DynamicTimeSelection
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    /**
     * BigInteger holds the XML integer without a size limit, so values larger than a long are kept
     * as read.
     */
    @XmlAttribute
    protected BigInteger ago;
    @XmlAttribute
    protected BigInteger ahead;

    /**
     * Gets the value of the ago property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getAgo() {
        return ago;
    }

    /**
     * Sets the value of the ago property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setAgo(BigInteger value) {
        this.ago = value;
    }

    /**
     * Gets the value of the ahead property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getAhead() {
        return ahead;
    }

    /**
     * Sets the value of the ahead property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setAhead(BigInteger value) {
        this.ahead = value;
    }

}
