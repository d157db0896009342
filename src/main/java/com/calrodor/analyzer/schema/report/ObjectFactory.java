package com.calrodor.analyzer.schema.report;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.calrodor.analyzer.schema.report package.
 * 
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation of the XML content. The Java representation of XML
 * content can consist of schema derived interfaces and classes representing the
 * binding of schema type definitions, element declarations and model groups.
 * Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	private final static QName _ReportRecord_QNAME = new QName(
			"http://www.calrodor.com", "reportRecord");
	private final static QName _Message_QNAME = new QName(
			"http://www.calrodor.com", "message");
	private final static QName _Report_QNAME = new QName(
			"http://www.calrodor.com", "report");

	/**
	 * JAXB creates the registry reflectively, so the public no-argument constructor must stay.
	 */
	public ObjectFactory() {}

	/**
	 * Create an instance of {@link Measure }
	 * 
	 */
	public Measure createMeasure() {
		// Each plain create method returns an empty instance. The @XmlRegistry class is how JAXB
		// finds the types of this package, so a new bound type needs a method here.
		return new Measure();
	}

	/**
	 * Create an instance of {@link SelectionItem }
	 * 
	 */
	public SelectionItem createSelectionItem() {
		return new SelectionItem();
	}

	/**
	 * Create an instance of {@link Measures }
	 * 
	 */
	public Measures createMeasures() {
		return new Measures();
	}

	/**
	 * Create an instance of {@link Attributes }
	 * 
	 */
	public Attributes createAttributes() {
		return new Attributes();
	}

	/**
	 * Create an instance of {@link Filters }
	 * 
	 */
	public Filters createFilters() {
		return new Filters();
	}

	/**
	 * Create an instance of {@link NumberFormat }
	 * 
	 */
	public NumberFormat createNumberFormat() {
		return new NumberFormat();
	}

	/**
	 * Create an instance of {@link CommonStorageAttributes }
	 * 
	 */
	public CommonStorageAttributes createCommonStorageAttributes() {
		return new CommonStorageAttributes();
	}

	/**
	 * Create an instance of {@link Member }
	 * 
	 */
	public Member createMember() {
		return new Member();
	}

	/**
	 * Create an instance of {@link Message }
	 * 
	 */
	public Message createMessage() {
		// This differs from createMessage(Message), which wraps an existing instance as a root
		// element.
		return new Message();
	}

	/**
	 * Create an instance of {@link LabelWidth }
	 * 
	 */
	public LabelWidth createLabelWidth() {
		return new LabelWidth();
	}

	/**
	 * Create an instance of {@link StaticSelection }
	 * 
	 */
	public StaticSelection createStaticSelection() {
		return new StaticSelection();
	}

	/**
	 * Create an instance of {@link LinkParam }
	 * 
	 */
	public LinkParam createLinkParam() {
		return new LinkParam();
	}

	/**
	 * Create an instance of {@link ChartOptions }
	 * 
	 */
	public ChartOptions createChartOptions() {
		return new ChartOptions();
	}

	/**
	 * Create an instance of {@link DisplayLabels }
	 * 
	 */
	public DisplayLabels createDisplayLabels() {
		return new DisplayLabels();
	}

	/**
	 * Create an instance of {@link Conditions }
	 * 
	 */
	public Conditions createConditions() {
		return new Conditions();
	}

	/**
	 * Create an instance of {@link Predicate }
	 * 
	 */
	public Predicate createPredicate() {
		return new Predicate();
	}

	/**
	 * Create an instance of {@link DisplayLabels.DisplayLabel }
	 * 
	 */
	public DisplayLabels.DisplayLabel createDisplayLabelsDisplayLabel() {
		// DisplayLabel is a static nested class, so the method name joins the outer and inner
		// names.
		return new DisplayLabels.DisplayLabel();
	}

	/**
	 * Create an instance of {@link ReportRecord }
	 * 
	 */
	public ReportRecord createReportRecord() {
		// This differs from createReportRecord(ReportRecord), which wraps an existing instance as
		// a root element rather than making a new one.
		return new ReportRecord();
	}

	/**
	 * Create an instance of {@link PageSetup }
	 * 
	 */
	public PageSetup createPageSetup() {
		return new PageSetup();
	}

	/**
	 * Create an instance of {@link Condition }
	 * 
	 */
	public Condition createCondition() {
		return new Condition();
	}

	/**
	 * Create an instance of {@link TimeFilters }
	 * 
	 */
	public TimeFilters createTimeFilters() {
		return new TimeFilters();
	}

	/**
	 * Create an instance of {@link TrendFacet }
	 * 
	 */
	public TrendFacet createTrendFacet() {
		return new TrendFacet();
	}

	/**
	 * Create an instance of {@link Path }
	 * 
	 */
	public Path createPath() {
		return new Path();
	}

	/**
	 * Create an instance of {@link RangeTimeSelection }
	 * 
	 */
	public RangeTimeSelection createRangeTimeSelection() {
		return new RangeTimeSelection();
	}

	/**
	 * Create an instance of {@link UIAttributes }
	 * 
	 */
	public UIAttributes createUIAttributes() {
		return new UIAttributes();
	}

	/**
	 * Create an instance of {@link TopBottom }
	 * 
	 */
	public TopBottom createTopBottom() {
		return new TopBottom();
	}

	/**
	 * Create an instance of {@link Property }
	 * 
	 */
	public Property createProperty() {
		return new Property();
	}

	/**
	 * Create an instance of {@link Report }
	 * 
	 */
	public Report createReport() {
		// This differs from createReport(Report), which wraps an existing instance as the report
		// root element.
		return new Report();
	}

	/**
	 * Create an instance of {@link AttributeReplacement }
	 * 
	 */
	public AttributeReplacement createAttributeReplacement() {
		return new AttributeReplacement();
	}

	/**
	 * Create an instance of {@link Filter }
	 * 
	 */
	public Filter createFilter() {
		return new Filter();
	}

	/**
	 * Create an instance of {@link DisplayFormat }
	 * 
	 */
	public DisplayFormat createDisplayFormat() {
		return new DisplayFormat();
	}

	/**
	 * Create an instance of {@link SelectionItems }
	 * 
	 */
	public SelectionItems createSelectionItems() {
		return new SelectionItems();
	}

	/**
	 * Create an instance of {@link SummaryFacet }
	 * 
	 */
	public SummaryFacet createSummaryFacet() {
		return new SummaryFacet();
	}

	/**
	 * Create an instance of {@link Attribute }
	 * 
	 */
	public Attribute createAttribute() {
		return new Attribute();
	}

	/**
	 * Create an instance of {@link Link }
	 * 
	 */
	public Link createLink() {
		return new Link();
	}

	/**
	 * Create an instance of {@link Predicates }
	 * 
	 */
	public Predicates createPredicates() {
		return new Predicates();
	}

	/**
	 * Create an instance of {@link LabelWidths }
	 * 
	 */
	public LabelWidths createLabelWidths() {
		return new LabelWidths();
	}

	/**
	 * Create an instance of {@link SelectionMember }
	 * 
	 */
	public SelectionMember createSelectionMember() {
		return new SelectionMember();
	}

	/**
	 * Create an instance of {@link DynamicTimeSelection }
	 * 
	 */
	public DynamicTimeSelection createDynamicTimeSelection() {
		return new DynamicTimeSelection();
	}

	/**
	 * Create an instance of {@link RelatedReports }
	 * 
	 */
	public RelatedReports createRelatedReports() {
		return new RelatedReports();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link ReportRecord }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.calrodor.com", name = "reportRecord")
	public JAXBElement<ReportRecord> createReportRecord(ReportRecord value) {
		// Wraps the given value as the global reportRecord element. The null scope marks a
		// top-level declaration rather than one local to an enclosing type. The value is held as
		// given, not built here.
		return new JAXBElement<ReportRecord>(_ReportRecord_QNAME,
				ReportRecord.class, null, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Message }
	 * {@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.calrodor.com", name = "message")
	public JAXBElement<Message> createMessage(Message value) {
		// Wraps the given Message as the global message element, with global scope, in the same
		// way as reportRecord.
		return new JAXBElement<Message>(_Message_QNAME, Message.class, null,
				value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Report }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "http://www.calrodor.com", name = "report")
	public JAXBElement<Report> createReport(Report value) {
		// Wraps the given Report as the global report element. It is needed to marshal a Report as
		// a document root.
		return new JAXBElement<Report>(_Report_QNAME, Report.class, null, value);
	}

}
