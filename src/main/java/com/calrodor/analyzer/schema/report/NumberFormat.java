/*
 * Binds a measure's number format to XML. It has no setters, so its values come only from
 * unmarshalling, and callers read them through the getters.
 */
package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Number format of a measure. The getters default an absent category to DEFAULT, scale to 0 and
 * shortcut to NONE; the fields stay null, so marshalling omits unset attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NumberFormat")
public class NumberFormat
    implements Serializable
{

    private final static long serialVersionUID = 1L;
    @XmlAttribute
    protected FormatCategoryEnum formatCategory;
    /**
     * Has no fallback in its getter, unlike the other three fields, so callers must handle null.
     */
    @XmlAttribute
    protected String formatExpression;
    @XmlAttribute
    protected BigInteger formatScale;
    @XmlAttribute
    protected FormatShortcutEnum formatShortcut;

    public FormatCategoryEnum getFormatCategory() {
        if (formatCategory == null) {
            return FormatCategoryEnum.DEFAULT;
        } else {
            return formatCategory;
        }
    }

    public String getFormatExpression() {
        return formatExpression;
    }

    /**
     * For example, a format with no formatScale attribute reads as BigInteger.ZERO here.
     */
    public BigInteger getFormatScale() {
        if (formatScale == null) {
            return BigInteger.ZERO;
        } else {
            return formatScale;
        }
    }

    public FormatShortcutEnum getFormatShortcut() {
        if (formatShortcut == null) {
            return FormatShortcutEnum.NONE;
        } else {
            return formatShortcut;
        }
    }

}
