package com.calrodor.analyzer.schema.report;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Report complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="Report"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="title" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="subtitle" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&gt;
 *         &lt;element name="measures" type="{}Measures" minOccurs="0"/&gt;
 *         &lt;element name="columnAttributes" type="{}Attributes" minOccurs="0"/&gt;
 *         &lt;element name="rowAttributes" type="{}Attributes" minOccurs="0"/&gt;
 *         &lt;element name="filters" type="{}Filters" minOccurs="0"/&gt;
 *         &lt;element name="timeFilters" type="{}TimeFilters" minOccurs="0"/&gt;
 *         &lt;element name="chartOptions" type="{}ChartOptions" minOccurs="0"/&gt;
 *         &lt;element name="attributeReplacement" type="{}AttributeReplacement" minOccurs="0"/&gt;
 *         &lt;element name="relatedReports" type="{}RelatedReports" minOccurs="0"/&gt;
 *         &lt;element name="selectionFilters" type="{}SelectionItems" minOccurs="0"/&gt;
 *         &lt;element name="selectionItems" type="{}SelectionItems" minOccurs="0"/&gt;
 *         &lt;element name="pageSetup" type="{}PageSetup" minOccurs="0"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="catalog" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="cube" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="reportTypeEnum" type="{}ReportTypeEnum" /&gt;
 *       &lt;attribute name="showRowGrandTotal" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" /&gt;
 *       &lt;attribute name="showColumnGrandTotal" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" /&gt;
 *       &lt;attribute name="showSubTotals" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" /&gt;
 *       &lt;attribute name="useNonVisualTotals" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" /&gt;
 *       &lt;attribute name="showEmptyCells" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" /&gt;
 *       &lt;attribute name="emptyCellDisplay" type="{http://www.w3.org/2001/XMLSchema}string" default="-" /&gt;
 *       &lt;attribute name="showDrillLinks" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" /&gt;
 *       &lt;attribute name="version" type="{http://www.w3.org/2001/XMLSchema}integer" /&gt;
 *       &lt;attribute name="autoRefresh" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" /&gt;
 *       &lt;attribute name="freezeColumns" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" /&gt;
 *       &lt;attribute name="freezeRows" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Report", propOrder = {"title", "subtitle", "measures",
		"columnAttributes", "rowAttributes", "filters", "timeFilters",
		"chartOptions", "attributeReplacement", "relatedReports",
		"selectionFilters", "selectionItems", "pageSetup" })
public class Report implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	// Unannotated fields bind as child elements in propOrder sequence. A new element field must
	// also be added to propOrder, or building the JAXB context fails.
	protected String title;
	protected String subtitle;
	protected Measures measures;
	protected Attributes columnAttributes;
	protected Attributes rowAttributes;
	protected Filters filters;
	protected TimeFilters timeFilters;
	protected ChartOptions chartOptions;
	protected AttributeReplacement attributeReplacement;
	protected RelatedReports relatedReports;
	// selectionFilters and selectionItems share the SelectionItems type but are separate elements;
	// mixing them up writes data under the wrong element name.
	protected SelectionItems selectionFilters;
	protected SelectionItems selectionItems;
	protected PageSetup pageSetup;
	// Attributes use wrapper types so that absent stays distinct from set. The is... getters
	// substitute the schema defaults, but the fields stay null, so marshalling omits attributes
	// never set.
	@XmlAttribute
	protected String catalog;
	@XmlAttribute
	protected String cube;
	@XmlAttribute
	protected ReportTypeEnum reportTypeEnum;
	@XmlAttribute
	protected Boolean showRowGrandTotal;
	@XmlAttribute
	protected Boolean showColumnGrandTotal;
	@XmlAttribute
	protected Boolean showSubTotals;
	@XmlAttribute
	protected Boolean useNonVisualTotals;
	@XmlAttribute
	protected Boolean showEmptyCells;
	@XmlAttribute
	protected String emptyCellDisplay;
	@XmlAttribute
	protected Boolean showDrillLinks;
	// Version has no default and is null when absent.
	@XmlAttribute
	protected BigInteger version;
	@XmlAttribute
	protected Boolean autoRefresh;
	@XmlAttribute
	protected Boolean freezeColumns;
	@XmlAttribute
	protected Boolean freezeRows;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the subtitle
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * @param subtitle
	 *            the subtitle to set
	 */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * @return the measures
	 */
	public Measures getMeasures() {
		// The child element getters return null when the element is absent; unlike list getters,
		// nothing is created on access.
		return measures;
	}

	/**
	 * @param measures
	 *            the measures to set
	 */
	public void setMeasures(Measures measures) {
		this.measures = measures;
	}

	/**
	 * @return the columnAttributes
	 */
	public Attributes getColumnAttributes() {
		return columnAttributes;
	}

	/**
	 * @param columnAttributes
	 *            the columnAttributes to set
	 */
	public void setColumnAttributes(Attributes columnAttributes) {
		this.columnAttributes = columnAttributes;
	}

	/**
	 * @return the rowAttributes
	 */
	public Attributes getRowAttributes() {
		return rowAttributes;
	}

	/**
	 * @param rowAttributes
	 *            the rowAttributes to set
	 */
	public void setRowAttributes(Attributes rowAttributes) {
		this.rowAttributes = rowAttributes;
	}

	/**
	 * @return the filters
	 */
	public Filters getFilters() {
		return filters;
	}

	/**
	 * @param filters
	 *            the filters to set
	 */
	public void setFilters(Filters filters) {
		this.filters = filters;
	}

	/**
	 * @return the timeFilters
	 */
	public TimeFilters getTimeFilters() {
		return timeFilters;
	}

	/**
	 * @param timeFilters
	 *            the timeFilters to set
	 */
	public void setTimeFilters(TimeFilters timeFilters) {
		this.timeFilters = timeFilters;
	}

	/**
	 * @return the chartOptions
	 */
	public ChartOptions getChartOptions() {
		return chartOptions;
	}

	/**
	 * @param chartOptions
	 *            the chartOptions to set
	 */
	public void setChartOptions(ChartOptions chartOptions) {
		this.chartOptions = chartOptions;
	}

	/**
	 * @return the attributeReplacement
	 */
	public AttributeReplacement getAttributeReplacement() {
		return attributeReplacement;
	}

	/**
	 * @param attributeReplacement
	 *            the attributeReplacement to set
	 */
	public void setAttributeReplacement(
			AttributeReplacement attributeReplacement) {
		this.attributeReplacement = attributeReplacement;
	}

	/**
	 * @return the relatedReports
	 */
	public RelatedReports getRelatedReports() {
		return relatedReports;
	}

	/**
	 * @param relatedReports
	 *            the relatedReports to set
	 */
	public void setRelatedReports(RelatedReports relatedReports) {
		this.relatedReports = relatedReports;
	}

	/**
	 * @return the selectionFilters
	 */
	public SelectionItems getSelectionFilters() {
		return selectionFilters;
	}

	/**
	 * @param selectionFilters
	 *            the selectionFilters to set
	 */
	public void setSelectionFilters(SelectionItems selectionFilters) {
		this.selectionFilters = selectionFilters;
	}

	/**
	 * @return the selectionItems
	 */
	public SelectionItems getSelectionItems() {
		return selectionItems;
	}

	/**
	 * @param selectionItems
	 *            the selectionItems to set
	 */
	public void setSelectionItems(SelectionItems selectionItems) {
		this.selectionItems = selectionItems;
	}

	/**
	 * @return the pageSetup
	 */
	public PageSetup getPageSetup() {
		return pageSetup;
	}

	/**
	 * @param pageSetup the pageSetup to set
	 */
	public void setPageSetup(PageSetup pageSetup) {
		this.pageSetup = pageSetup;
	}

	/**
	 * @return the catalog
	 */
	public String getCatalog() {
		return catalog;
	}

	/**
	 * @param catalog the catalog to set
	 */
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	/**
	 * @return the cube
	 */
	public String getCube() {
		return cube;
	}

	/**
	 * @param cube the cube to set
	 */
	public void setCube(String cube) {
		this.cube = cube;
	}

	/**
	 * @return the reportTypeEnum
	 */
	public ReportTypeEnum getReportTypeEnum() {
		// There is no default, so the getter returns null when the attribute is absent.
		return reportTypeEnum;
	}

	/**
	 * @param reportTypeEnum the reportTypeEnum to set
	 */
	public void setReportTypeEnum(ReportTypeEnum reportTypeEnum) {
		this.reportTypeEnum = reportTypeEnum;
	}

	/**
	 * @return the showRowGrandTotal
	 */
	public boolean isShowRowGrandTotal() {
		// Null means absent, and it reads as false, matching the schema default. Unboxing happens
		// only after the null check.
		if (showRowGrandTotal == null) {
			return false;
		}
		return showRowGrandTotal;
	}

	/**
	 * @param showRowGrandTotal the showRowGrandTotal to set
	 */
	public void setShowRowGrandTotal(Boolean showRowGrandTotal) {
		// Passing null clears the attribute, so the getter falls back to its default and
		// marshalling omits it.
		this.showRowGrandTotal = showRowGrandTotal;
	}

	/**
	 * @return the showColumnGrandTotal
	 */
	public boolean isShowColumnGrandTotal() {
		if (showColumnGrandTotal == null) {
			return false;
		}
		return showColumnGrandTotal;
	}

	/**
	 * @param showColumnGrandTotal the showColumnGrandTotal to set
	 */
	public void setShowColumnGrandTotal(Boolean showColumnGrandTotal) {
		this.showColumnGrandTotal = showColumnGrandTotal;
	}

	/**
	 * @return the showSubTotals
	 */
	public boolean isShowSubTotals() {
		// showSubTotals defaults to true, unlike the grand-total flags, which default to false.
		if (showSubTotals == null) {
			return true;
		}
		return showSubTotals;
	}

	/**
	 * @param showSubTotals the showSubTotals to set
	 */
	public void setShowSubTotals(Boolean showSubTotals) {
		this.showSubTotals = showSubTotals;
	}

	/**
	 * @return the useNonVisualTotals
	 */
	public boolean isUseNonVisualTotals() {
		if (useNonVisualTotals == null) {
			return false;
		}
		return useNonVisualTotals;
	}

	/**
	 * @param useNonVisualTotals the useNonVisualTotals to set
	 */
	public void setUseNonVisualTotals(Boolean useNonVisualTotals) {
		this.useNonVisualTotals = useNonVisualTotals;
	}

	/**
	 * @return the showEmptyCells
	 */
	public boolean isShowEmptyCells() {
		if (showEmptyCells == null) {
			return false;
		}
		return showEmptyCells;
	}

	/**
	 * @param showEmptyCells the showEmptyCells to set
	 */
	public void setShowEmptyCells(Boolean showEmptyCells) {
		this.showEmptyCells = showEmptyCells;
	}

	/**
	 * @return the emptyCellDisplay
	 */
	public String getEmptyCellDisplay() {
		// An absent value reads as "-". An explicit empty string is kept as is, not replaced.
		if (emptyCellDisplay == null) {
			return "-";
		}
		return emptyCellDisplay;
	}

	/**
	 * @param emptyCellDisplay the emptyCellDisplay to set
	 */
	public void setEmptyCellDisplay(String emptyCellDisplay) {
		this.emptyCellDisplay = emptyCellDisplay;
	}

	/**
	 * @return the showDrillLinks
	 */
	public boolean isShowDrillLinks() {
		if (showDrillLinks == null) {
			return false;
		}
		return showDrillLinks;
	}

	/**
	 * @param showDrillLinks the showDrillLinks to set
	 */
	public void setShowDrillLinks(Boolean showDrillLinks) {
		this.showDrillLinks = showDrillLinks;
	}

	/**
	 * @return the version
	 */
	public BigInteger getVersion() {
		return version;
	}

	/**
	 * @param version
	 *            the version to set
	 */
	public void setVersion(BigInteger version) {
		this.version = version;
	}

	/**
	 * @return the autoRefresh
	 */
	public boolean isAutoRefresh() {
		// autoRefresh, freezeColumns and freezeRows all default to true when absent.
		if (autoRefresh == null) {
			return true;
		}
		return autoRefresh;
	}

	/**
	 * @param autoRefresh
	 *            the autoRefresh to set
	 */
	public void setAutoRefresh(Boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	/**
	 * @return the freezeColumns
	 */
	public boolean isFreezeColumns() {
		if (freezeColumns == null) {
			return true;
		}
		return freezeColumns;
	}

	/**
	 * @param freezeColumns
	 *            the freezeColumns to set
	 */
	public void setFreezeColumns(Boolean freezeColumns) {
		this.freezeColumns = freezeColumns;
	}

	/**
	 * @return the freezeRows
	 */
	public boolean isFreezeRows() {
		if (freezeRows == null) {
			return true;
		}
		return freezeRows;
	}

	/**
	 * @param freezeRows
	 *            the freezeRows to set
	 */
	public void setFreezeRows(Boolean freezeRows) {
		this.freezeRows = freezeRows;
	}

}
