package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PageSetup complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="PageSetup"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="excelPageSize" type="{}ExcelPageSizeEnum" /&gt;
 *       &lt;attribute name="pdfPageSize" type="{}PDFPageSizeEnum" /&gt;
 *       &lt;attribute name="excelOrientation" type="{}OrientationEnum" /&gt;
 *       &lt;attribute name="pdfOrientation" type="{}OrientationEnum" /&gt;
 *       &lt;attribute name="excelScalingType" type="{}ScalingEnum" /&gt;
 *       &lt;attribute name="excelScalingPercent" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *       &lt;attribute name="excelScalingPageWide" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *       &lt;attribute name="excelScalingPageTall" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PageSetup")
public class PageSetup implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Every field stays null when its attribute is absent. The getters substitute defaults, but
	 * marshalling under FIELD access writes only the values actually set.
	 */
	@XmlAttribute
	protected ExcelPageSizeEnum excelPageSize;
	@XmlAttribute
	protected PDFPageSizeEnum pdfPageSize;
	@XmlAttribute
	protected OrientationEnum excelOrientation;
	@XmlAttribute
	protected OrientationEnum pdfOrientation;
	@XmlAttribute
	protected ScalingEnum excelScalingType;
	@XmlAttribute
	protected BigInteger excelScalingPercent;
	@XmlAttribute
	protected BigInteger excelScalingPageWide;
	@XmlAttribute
	protected BigInteger excelScalingPageTall;

	/**
	 * @return the excelPageSize
	 */
	public ExcelPageSizeEnum getExcelPageSize() {
		// An absent Excel size reads as LETTER, and the PDF size uses the same default.
		if (excelPageSize == null) {
			return ExcelPageSizeEnum.LETTER;
		}
		return excelPageSize;
	}

	/**
	 * @param excelPageSize the excelPageSize to set
	 */
	public void setExcelPageSize(ExcelPageSizeEnum excelPageSize) {
		this.excelPageSize = excelPageSize;
	}

	/**
	 * @return the pdfPageSize
	 */
	public PDFPageSizeEnum getPdfPageSize() {
		if (pdfPageSize == null) {
			return PDFPageSizeEnum.LETTER;
		}
		return pdfPageSize;
	}

	/**
	 * @param pdfPageSize the pdfPageSize to set
	 */
	public void setPdfPageSize(PDFPageSizeEnum pdfPageSize) {
		this.pdfPageSize = pdfPageSize;
	}

	/**
	 * @return the excelOrientation
	 */
	public OrientationEnum getExcelOrientation() {
		// Both orientations default to LANDSCAPE, not PORTRAIT.
		if (excelOrientation == null) {
			return OrientationEnum.LANDSCAPE;
		}
		return excelOrientation;
	}

	/**
	 * @param excelOrientation the excelOrientation to set
	 */
	public void setExcelOrientation(OrientationEnum excelOrientation) {
		this.excelOrientation = excelOrientation;
	}

	/**
	 * @return the pdfOrientation
	 */
	public OrientationEnum getPdfOrientation() {
		if (pdfOrientation == null) {
			return OrientationEnum.LANDSCAPE;
		}
		return pdfOrientation;
	}

	/**
	 * @param pdfOrientation the pdfOrientation to set
	 */
	public void setPdfOrientation(OrientationEnum pdfOrientation) {
		this.pdfOrientation = pdfOrientation;
	}

	/**
	 * @return the excelScalingType
	 */
	public ScalingEnum getExcelScalingType() {
		// The default scaling type, PERCENT, pairs with the 100 default of getExcelScalingPercent.
		if (excelScalingType == null) {
			return ScalingEnum.PERCENT;
		}
		return excelScalingType;
	}

	/**
	 * @param excelScalingType the excelScalingType to set
	 */
	public void setExcelScalingType(ScalingEnum excelScalingType) {
		this.excelScalingType = excelScalingType;
	}

	/**
	 * @return the excelScalingPercent
	 */
	public BigInteger getExcelScalingPercent() {
		// A new BigInteger is built on each call, so callers get an equal but not identical
		// object; compare with equals, never ==.
		if (excelScalingPercent == null) {
			return new BigInteger("100");
		}
		return excelScalingPercent;
	}

	/**
	 * @param excelScalingPercent the excelScalingPercent to set
	 */
	public void setExcelScalingPercent(BigInteger excelScalingPercent) {
		this.excelScalingPercent = excelScalingPercent;
	}

	/**
	 * @return the excelScalingPageWide
	 */
	public BigInteger getExcelScalingPageWide() {
		// Wide and tall both default to 1. No range check is made, so zero or negative values pass
		// through as set.
		if (excelScalingPageWide == null) {
			return new BigInteger("1");
		}
		return excelScalingPageWide;
	}

	/**
	 * @param excelScalingPageWide the excelScalingPageWide to set
	 */
	public void setExcelScalingPageWide(BigInteger excelScalingPageWide) {
		this.excelScalingPageWide = excelScalingPageWide;
	}

	/**
	 * @return the excelScalingPageTall
	 */
	public BigInteger getExcelScalingPageTall() {
		if (excelScalingPageTall == null) {
			return new BigInteger("1");
		}
		return excelScalingPageTall;
	}

	/**
	 * @param excelScalingPageTall the excelScalingPageTall to set
	 */
	public void setExcelScalingPageTall(BigInteger excelScalingPageTall) {
		this.excelScalingPageTall = excelScalingPageTall;
	}

}
