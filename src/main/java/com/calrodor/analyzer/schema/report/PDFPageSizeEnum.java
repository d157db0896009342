package com.calrodor.analyzer.schema.report;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "PDFPageSizeEnum")
@XmlEnum
public enum PDFPageSizeEnum {

    /**
     * The XML names A3 to B5 differ from the constant names, so they need an explicit
     * XmlEnumValue. The other constants use their own names.
     */
    @XmlEnumValue("A3")
    A_3("A3"),
    @XmlEnumValue("A4")
    A_4("A4"),
    @XmlEnumValue("A5")
    A_5("A5"),
    @XmlEnumValue("B4")
    B_4("B4"),
    @XmlEnumValue("B5")
    B_5("B5"),
    EXECUTIVE("EXECUTIVE"),
    LEDGER("LEDGER"),
    LEGAL("LEGAL"),
    LETTER("LETTER"),
    NOTE("NOTE"),
    POSTCARD("POSTCARD"),
    TABLOID("TABLOID");
    private final String value;

    PDFPageSizeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static PDFPageSizeEnum fromValue(String v) {
        for (PDFPageSizeEnum c: PDFPageSizeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
