package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Predicate complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="Predicate"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="member" type="{}Member" maxOccurs="unbounded" minOccurs="0"/&gt;
 *         &lt;element name="containsExpression" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="ordinal" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *       &lt;attribute name="operatorEnum" type="{}PredicateOperatorEnum" /&gt;
 *       &lt;attribute name="preset" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="parameterName" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="count" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Predicate", propOrder = {"member", "containsExpression"})
public class Predicate implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	// These lists have no annotation, so under FIELD access they bind as repeated child elements
	// named member and containsExpression, in propOrder sequence.
	protected List<Member> member;
    protected List<String> containsExpression;
    @XmlAttribute
    protected BigInteger ordinal;
    @XmlAttribute
    protected PredicateOperatorEnum operatorEnum;
    @XmlAttribute
    protected String preset;
    @XmlAttribute
    protected String parameterName;
    @XmlAttribute
    protected BigInteger count;

    /**
     * @return the member
     */
    public List<Member> getMember() {
        // The list is created on first access and returned live; there is no setter, so callers
        // add to it directly. A null list and an empty one marshal alike, with no elements.
        if (member == null) {
            member = new ArrayList<Member>();
        }
        return this.member;
    }

    /**
     * @return the containsExpression
     */
    public List<String> getContainsExpression() {
        if (containsExpression == null) {
            containsExpression = new ArrayList<String>();
        }
        return this.containsExpression;
    }

    /**
     * @return the ordinal
     */
    public BigInteger getOrdinal() {
        // Ordinal, preset, parameterName and count have no default and stay null when absent,
        // unlike operatorEnum.
        return ordinal;
    }

    /**
     * @param ordinal the ordinal to set
     */
    public void setOrdinal(BigInteger ordinal) {
        this.ordinal = ordinal;
    }

    /**
     * @return the operatorEnum
     */
    public PredicateOperatorEnum getOperatorEnum() {
    	// An absent operator reads as EQUAL, but the field is left null, so marshalling still
    	// omits it.
    	if (operatorEnum == null) {
    		return PredicateOperatorEnum.EQUAL;
    	}
        return operatorEnum;
    }

    /**
     * @param operatorEnum the operatorEnum to set
     */
    public void setOperatorEnum(PredicateOperatorEnum operatorEnum) {
        this.operatorEnum = operatorEnum;
    }

    /**
     * @return the preset
     */
    public String getPreset() {
        return preset;
    }

    /**
     * @param preset the preset to set
     */
    public void setPreset(String preset) {
        this.preset = preset;
    }

    /**
     * @return the parameterName
     */
    public String getParameterName() {
        return parameterName;
    }

    /**
     * @param parameterName the parameterName to set
     */
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    /**
     * @return the count
     */
    public BigInteger getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(BigInteger count) {
        this.count = count;
    }

}
