/*
 * Wraps a stored report definition, its storage metadata and its UI attribute list in one editable
 * model, along with request-only state such as the action, output format, data source and
 * parameter values. Both constructors end in applyDefaults, which fills every missing container so
 * the list accessors below can add and search without null checks. Edits go straight into the
 * Report's own lists, and setCube and setCatalog clear rows, columns and measures through reset.
 * toReportRecord, toString and toBytes turn the model back into a ReportRecord or its XML for
 * saving or sending.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.schema.AttributeTypeEnum;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Attributes;
import com.calrodor.analyzer.schema.report.ChartOptions;
import com.calrodor.analyzer.schema.report.ChartTypeEnum;
import com.calrodor.analyzer.schema.report.CommonStorageAttributes;
import com.calrodor.analyzer.schema.report.Condition;
import com.calrodor.analyzer.schema.report.DisplayLabels;
import com.calrodor.analyzer.schema.report.Filter;
import com.calrodor.analyzer.schema.report.Filters;
import com.calrodor.analyzer.schema.report.FormatShortcutEnum;
import com.calrodor.analyzer.schema.report.LabelWidths;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.schema.report.Measures;
import com.calrodor.analyzer.schema.report.NumberFormat;
import com.calrodor.analyzer.schema.report.PageSetup;
import com.calrodor.analyzer.schema.report.Path;
import com.calrodor.analyzer.schema.report.Predicate;
import com.calrodor.analyzer.schema.report.Report;
import com.calrodor.analyzer.schema.report.ReportFormatType;
import com.calrodor.analyzer.schema.report.ReportRecord;
import com.calrodor.analyzer.schema.report.ReportTypeEnum;
import com.calrodor.analyzer.schema.report.SelectionItem;
import com.calrodor.analyzer.schema.report.SelectionItems;
import com.calrodor.analyzer.schema.report.SummaryAcrossEnum;
import com.calrodor.analyzer.schema.report.SummaryFacet;
import com.calrodor.analyzer.schema.report.TopBottom;
import com.calrodor.analyzer.schema.report.TopBottomEnum;
import com.calrodor.analyzer.schema.report.UIAttributes;
import com.calrodor.analyzer.service.CVBaseAppContext;
import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;
import com.calrodor.analyzer.util.JaxbMarshaller;
import com.calrodor.analyzer.util.ReportHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.platform.util.UUIDUtil;
import org.pentaho.reporting.libraries.base.util.StringUtils;

public class ReportModel implements Serializable {
  private static final long serialVersionUID = -8626492533983133451L;

  /**
   * Application property keys starting with this prefix are applied to ChartOptions by the
   * no-argument constructor, with the prefix stripped to get the bean property name.
   */
  static final String CHART_OPTIONS_PREFIX = "chart.options.";
  
  /**
   * Kind of request this model is carrying; it is held only on the model and is not part of the
   * record built by toReportRecord.
   */
  public enum Action { 
    RUN_REPORT, GET_MEMBERS, EXECUTE_MDX, VALIDATE_MEASURE, PARSE_REPORT
  }
  
  private Action action = Action.RUN_REPORT;
  private ReportFormatType formatType = ReportFormatType.HTML;
  private RequestTiming uiState = new RequestTiming();
  
  protected final Log log = LogFactory.getLog(this.getClass());
  
  private Report report;
  private CommonStorageAttributes commonStorageAttributes;
  /**
   * Stored list of UI attributes; applyDefaults guarantees at least one entry, and getUiAttributes
   * only ever reads the first.
   */
  private List<UIAttributes> uiAttributes;
  private boolean autoUpdate = true;
  private String dataSource = null;
  
  // map of parameter name to value
  private Map<String, String> parameterValues = new HashMap<String, String>();
  
  /**
   * Builds a model around an existing record, using its report, storage attributes and UI list as
   * given, then lets applyDefaults fill whatever the record lacks.
   */
  public ReportModel(ReportRecord record) {
    report = record.getReport();
    commonStorageAttributes = record.getCommonStorageAttributes();
    uiAttributes = record.getUiAttributes();
    applyDefaults();
  }
  
  /**
   * Starts an empty report and then overlays chart option overrides from the application
   * properties. applyDefaults must run first so that getChartOptions returns a non-null
   * ChartOptions for populate to write into. Example: a property "chart.options.showLegend" with
   * value "false" becomes key "showLegend" and is set on the chart options by bean property name.
   */
  public ReportModel() {
    report = new Report();
    applyDefaults();
    Map<String, Object> options = new HashMap<String, Object>();
    for (Map.Entry<Object, Object> property : CVBaseAppContext.getInstance().getProperties().entrySet()) {
      String key = property.getKey().toString();
      if (key.startsWith(CHART_OPTIONS_PREFIX)) {
        options.put(key.substring(CHART_OPTIONS_PREFIX.length()), (String) property.getValue());
      }
    }
    try {
      // This converter turns enum-typed properties into constants by exact name through
      // Enum.valueOf; every other target type falls back to the default conversion.
      BeanUtilsBean bub = new BeanUtilsBean(new ConvertUtilsBean() {
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object convert(String value, Class type) {
         if (type.isEnum()) {
           return (Object) Enum.valueOf(type, value);
         } else {
           return super.convert(value, type);
         }
       } 
      }, new PropertyUtilsBean());
      bub.populate(getChartOptions(), options);
    } catch (Exception e) {
      log.warn("Unknown chart option override defined in analyzer.properties: " + e.getMessage());
    }
      
  }
  
  public void setVersion(BigInteger version) {
    report.setVersion(version);
  }
  
  public BigInteger getVersion() {
    return report.getVersion();
  }

  public InputStream toInputStream() throws IOException {
    return new ByteArrayInputStream(toBytes());
  }
  
  /**
   * Renders the model as XML through ReportHelper.writeXml and encodes it as UTF-8; the checked
   * encoding exception from getBytes is rethrown unchecked so callers need no throws clause.
   * toInputStream wraps these same bytes.
   */
  public byte[] toBytes() {
    StringWriter writer = new StringWriter();
    ReportHelper.writeXml(writer, this);
    String utf8text = null;
    try {
      utf8text = writer.toString();
      return utf8text.getBytes("UTF-8");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Fills every missing part of the report so later code can dereference it freely: empty row,
   * column, measure, filter and selection containers, PIVOT as report type, storage attributes
   * with an empty Path, one UI attribute entry with empty width lists, "[]" plugin data,
   * ChartOptions and PageSetup. Parts that are already present are kept by the null checks.
   */
  public void applyDefaults() {
    if (report.getColumnAttributes() == null) report.setColumnAttributes(new Attributes());
    if (report.getRowAttributes() == null) report.setRowAttributes(new Attributes());
    if (report.getMeasures() == null) report.setMeasures(new Measures());
    if (report.getFilters() == null) report.setFilters(new Filters());
    if (report.getReportTypeEnum() == null) report.setReportTypeEnum(ReportTypeEnum.PIVOT);
    
    if (commonStorageAttributes == null) {
      commonStorageAttributes = new CommonStorageAttributes();
      commonStorageAttributes.setPath(new Path());
    }
    // An empty list is treated like null and replaced, so when nothing was stored the list ends
    // with exactly one default entry.
    if (uiAttributes == null || uiAttributes.size() == 0) {
      uiAttributes = new ArrayList<UIAttributes>();
      UIAttributes uiA = new UIAttributes();
      uiA.setRowFieldWidths(new LabelWidths());
      uiA.setColumnDataFieldWidths(new LabelWidths());
      uiAttributes.add(uiA);
    }
    
    // Only the first UI attribute entry gets the "[]" default, matching getUiAttributes, which
    // reads index 0 alone.
    String data = uiAttributes.get(0).getPluginData();
    if (data == null || data.isEmpty()) {
      uiAttributes.get(0).setPluginData("[]");
    }
    if (report.getSelectionItems() == null) report.setSelectionItems(new SelectionItems());
    if (report.getSelectionFilters() == null) report.setSelectionFilters(new SelectionItems());
    // Each line in this block reads a property through its getter and writes that same value back
    // through the matching setter, so whatever value the getter reports is set on the report
    // before the upgrade step.
    report.setAutoRefresh(report.isAutoRefresh());
    report.setFreezeColumns(report.isFreezeColumns());
    report.setFreezeRows(report.isFreezeRows());
    report.setShowDrillLinks(report.isShowDrillLinks());
    report.setShowRowGrandTotal(report.isShowRowGrandTotal());
    report.setShowColumnGrandTotal(report.isShowColumnGrandTotal());
    report.setUseNonVisualTotals(report.isUseNonVisualTotals());
    report.setEmptyCellDisplay(report.getEmptyCellDisplay());
    report.setShowEmptyCells(report.isShowEmptyCells());
    
    if (report.getChartOptions() == null) report.setChartOptions(new ChartOptions());
    // The same read-and-write-back pass for the chart options, run after the null check above
    // guarantees an instance exists.
    ChartOptions chartOptions = this.getChartOptions();
    chartOptions.setChartType(chartOptions.getChartType());
    chartOptions.setShowLegend(chartOptions.isShowLegend());
    chartOptions.setLegendSize(chartOptions.getLegendSize());
    chartOptions.setLegendColor(chartOptions.getLegendColor());
    chartOptions.setLegendBackgroundColor(chartOptions.getLegendBackgroundColor());
    chartOptions.setLegendStyle(chartOptions.getLegendStyle());
    chartOptions.setLegendPosition(chartOptions.getLegendPosition());
    chartOptions.setAutoRange(chartOptions.isAutoRange());
    chartOptions.setDisplayUnits(chartOptions.getDisplayUnits());
    chartOptions.setAutoRangeSecondary(chartOptions.isAutoRangeSecondary());
    chartOptions.setDisplayUnitsSecondary(chartOptions.getDisplayUnitsSecondary());
    chartOptions.setLineWidth(chartOptions.getLineWidth());
    chartOptions.setLineShape(chartOptions.getLineShape());
    chartOptions.setMaxValues(chartOptions.getMaxValues());
    chartOptions.setLabelColor(chartOptions.getLabelColor());
    chartOptions.setLabelSize(chartOptions.getLabelSize());
    chartOptions.setLabelStyle(chartOptions.getLabelStyle());
    chartOptions.setBackgroundFill(chartOptions.getBackgroundFill());
    chartOptions.setBackgroundColor(chartOptions.getBackgroundColor());
    chartOptions.setBackgroundColorEnd(chartOptions.getBackgroundColorEnd());
    chartOptions.setMaxChartsPerRow(chartOptions.getMaxChartsPerRow());
    chartOptions.setLabelFontFamily(chartOptions.getLabelFontFamily());
    chartOptions.setLegendFontFamily(chartOptions.getLegendFontFamily());
    
    if (report.getPageSetup() == null) report.setPageSetup(new PageSetup());
    // The same read-and-write-back pass for the page setup, again after the null check has
    // supplied an instance.
    PageSetup pageSetup = this.getPageSetup();
    pageSetup.setExcelOrientation(pageSetup.getExcelOrientation());
    pageSetup.setExcelPageSize(pageSetup.getExcelPageSize());
    pageSetup.setExcelScalingPageTall(pageSetup.getExcelScalingPageTall());
    pageSetup.setExcelScalingPageWide(pageSetup.getExcelScalingPageWide());
    pageSetup.setExcelScalingPercent(pageSetup.getExcelScalingPercent());
    pageSetup.setExcelScalingType(pageSetup.getExcelScalingType());
    pageSetup.setPdfOrientation(pageSetup.getPdfOrientation());
    pageSetup.setPdfPageSize(pageSetup.getPdfPageSize());
    
    // Upgrade runs last, after all containers and the write-back passes above, so it is handed a
    // fully populated report.
    ReportUpgrader.upgrade(report);
    
  }

  public List<Attribute> getRowAttributeList() {
    return this.report.getRowAttributes().getAttribute();
  }
  
  /**
   * Linear scan returning the first row attribute whose formula equals the argument exactly, or
   * null; each stored attribute must have a non-null formula, since equals is called on it.
   * hasRowAttribute is this lookup tested for null.
   */
  public Attribute findRowAttribute(String formula) {
    for (Attribute attribute : getRowAttributeList()) {
      if (attribute.getFormula().equals(formula)) {
        return attribute;
      }
    }
    return null;
  }

  public boolean hasRowAttribute(String formula) {
    return this.findRowAttribute(formula) != null;
  }
  
  /**
   * Appends without looking for an existing attribute with the same formula, so duplicates are
   * kept; hasRowAttribute lets a caller check first.
   */
  public Attribute addRowAttribute(Attribute attribute) {
    this.getRowAttributeList().add(attribute);
    return attribute;
  }

  public Attribute createRowAttribute(String formula) {
    Attribute attr = new Attribute();
    attr.setFormula(formula);
    return this.addRowAttribute(attr);
  }

  public List<Attribute> getColumnAttributeList() {
    return this.report.getColumnAttributes().getAttribute();
  }

  /**
   * Same first-match lookup as findRowAttribute, over the column attributes, with the same
   * non-null formula requirement.
   */
  public Attribute findColumnAttribute(String formula) {
    for (Attribute attribute : getColumnAttributeList()) {
      if (attribute.getFormula().equals(formula)) {
        return attribute;
      }
    }
    return null;
  }

  public boolean hasColumnAttribute(String formula) {
    return this.findColumnAttribute(formula) != null;
  }

  /**
   * Appends without a duplicate check; hasColumnAttribute lets a caller check first.
   */
  public Attribute addColumnAttribute(Attribute attribute) {
    this.getColumnAttributeList().add(attribute);
    return attribute;
  }

  public Attribute createColumnAttribute(String formula) {
    Attribute attr = new Attribute();
    attr.setFormula(formula);
    return this.addColumnAttribute(attr);
  }

  /**
   * In CHART or JSON reports, measures flagged hideInChart are left out; for every other report
   * type the result holds all measures in list order. The result is a new list, so removing from
   * it does not change the report.
   */
  public List<Measure> getVisibleMeasures() {
    List<Measure> visibleMeasures = new ArrayList<Measure>();
    for (Measure measure : getMeasureList()) {
      if ((this.getReportTypeEnum() == ReportTypeEnum.CHART || this.getReportTypeEnum() == ReportTypeEnum.JSON) && measure.isHideInChart()) {
        continue;
      }
      visibleMeasures.add(measure);
    }
    return visibleMeasures;
  }

  public List<Measure> getMeasureList() {
    return this.report.getMeasures().getMeasure();
  }

  /**
   * Adds in list order through addMeasure; a measure failing validation throws and stops the loop,
   * leaving the earlier ones added.
   */
  public void addMeasures(List<Measure> measures) {
    for (Measure m : measures) {
      this.addMeasure(m);
    }
  }

  /**
   * Validates the measure against its type before appending: VALUE needs a formula, EXPRESSION an
   * expression, TREND a trend facet, and the four summary types a summary facet. A summary measure
   * broken by LABEL must also name its break field; for example PCTOF across LABEL with a null
   * break formula is rejected with IllegalArgumentException. Any other type throws
   * IllegalStateException, a null type fails the switch with NullPointerException, and nothing is
   * appended when validation fails.
   */
  public void addMeasure(Measure measure) {
    switch (measure.getMeasureTypeEnum()) {
    case VALUE:
      if (measure.getFormula() == null) {
        throw new IllegalArgumentException("Illegal VALUE measure definition.");
      }
      break;
      
    case EXPRESSION:
      if (measure.getExpression() == null) {
        throw new IllegalArgumentException("Illegal EXPRESSION measure definition.");
      }
      break;
      
    case TREND:
      if (measure.getTrendFacet() == null) {
        throw new IllegalArgumentException("Illegal TREND measure definition.");
      }
      break;

    case PCTOF:
    case RSUM:
    case PCTRSUM:
    case RANK:
      SummaryFacet summaryFacet = measure.getSummaryFacet();
      if (summaryFacet == null) {
        throw new IllegalArgumentException("Illegal SUMMARY measure definition.");
      }
      if ((summaryFacet.getSummaryAcrossEnum() != null) && (summaryFacet.getSummaryAcrossEnum() == SummaryAcrossEnum.LABEL) && (summaryFacet.getBreakAttributeFormula() == null)) {
        throw new IllegalArgumentException("Summary metric break by field, but break field is NULL");
      }
      break;

    default:
      throw new IllegalStateException("Unknown measure type: " + measure.getMeasureTypeEnum());
    }
    this.report.getMeasures().getMeasure().add(measure);
  }

  public String getCube() {
    return this.report.getCube();
  }

  /**
   * Setting the cube also runs reset, so rows, columns and measures are cleared; filters,
   * selections and chart options are kept.
   */
  public void setCube(String cube) {
    this.report.setCube(cube);
    reset();
  }

  /**
   * Clears the row and column attribute lists and the measure list in place; filters and selection
   * items are left as they are.
   */
  void reset() {
    this.getRowAttributeList().clear();
    this.getColumnAttributeList().clear();
    this.report.getMeasures().getMeasure().clear();
  }

  public boolean isShowSubTotals() {
    return this.report.isShowSubTotals();
  }

  public void setShowSubTotals(boolean state) {
    this.report.setShowSubTotals(state);
  }
  
  public boolean isShowColumnGrandTotal() {
    return this.report.isShowColumnGrandTotal();
  }

  public void setShowColumnGrandTotal(boolean state) {
    this.report.setShowColumnGrandTotal(state);
  }

  public boolean isShowRowGrandTotal() {
    return this.report.isShowRowGrandTotal();
  }

  public void setShowRowGrandTotal(boolean state) {
    this.report.setShowRowGrandTotal(state);
  }

  public boolean isShowEmptyCells() {
    return this.report.isShowEmptyCells();
  }

  public void setShowEmptyCells(boolean state) {
    this.report.setShowEmptyCells(state);
  }

  public String getEmptyCellDisplay() {
    return this.report.getEmptyCellDisplay();
  }

  public boolean isUseNonVisualTotals() {
    return this.report.isUseNonVisualTotals();
  }

  public void setUseNonVisualTotals(boolean state) {
    this.report.setUseNonVisualTotals(state);
  }

  /**
   * Creates and adds a new measure to the report.
   */
  public Measure createMeasure(String formula) {
    // The id is built by MdxBuilder2.buildMeasureRef from a fresh UUID, so each created measure
    // gets a new id even when two share a formula; the measure then passes through addMeasure's
    // type checks.
    Measure m = new Measure();
    m.setFormula(formula);
    m.setId(MdxBuilder2.buildMeasureRef(UUIDUtil.getUUIDAsString()));
    this.addMeasure(m);
    return m;
  }

  /**
   * Adds a summary-type measure
   * 
   * @return the newly created measure
   */
  public Measure addSummaryMeasure(String formula, MeasureTypeEnum measureType, SummaryAcrossEnum summaryAcross, String breakFormula, boolean useNonVisualTotals) {
    // Summary measures show the sum only, with the aggregate turned off, so getAggregationTypes
    // yields just SUM for them. Example: a RANK measure across LABEL with a null break formula
    // fails addMeasure's break-field check and is not added.
    Measure m = new Measure();
    m.setShowAggregate(false);
    m.setShowSum(true);
    m.setFormula(formula);
    m.setId(MdxBuilder2.buildMeasureRef(UUIDUtil.getUUIDAsString()));
    m.setMeasureTypeEnum(measureType);

    SummaryFacet summaryFacet = new SummaryFacet();
    summaryFacet.setBreakAttributeFormula(breakFormula);
    summaryFacet.setUseNonVisualTotals(useNonVisualTotals);
    summaryFacet.setSummaryAcrossEnum(summaryAcross);
    m.setSummaryFacet(summaryFacet);
    this.addMeasure(m);
    return m;
  }

  /**
   * Builds a filter on the attribute formula carrying a TopBottom with the measure formula, type
   * and count; the int count is stored as a BigInteger and the filter is appended without checking
   * for an existing filter on the same formula.
   */
  public void addTopBottomFilter(String formula, String measureFormula, TopBottomEnum type, int count) {
    TopBottom topBottom = new TopBottom();
    topBottom.setFormula(measureFormula);
    topBottom.setCount(BigInteger.valueOf(count));
    topBottom.setType(type);

    Filter filter = new Filter();
    filter.setFormula(formula);
    filter.setTopBottom(topBottom);
    this.addFilter(filter);
  }

  /**
   * Returns this model serialized as a ReportRecord.
   */
  @Override
  public String toString() {
    // On a marshalling error the exception is logged and whatever text was written so far is
    // returned, possibly an empty string, instead of throwing.
    StringWriter out = new StringWriter();
    try {
      JaxbMarshaller m = JaxbMarshaller.reportRecordMarshaller();
      m.wrapValue(this.toReportRecord());
      m.marshalToWriter(out);
    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
    return out.toString();
  }

  /**
   * Collects the enabled aggregations in the fixed order AGG, SUM, AVG, CNT, MAX, MIN. Example: a
   * measure with showSum and showMax set gives [SUM, MAX]; one with no flags gives an empty list.
   */
  public static List<AggregateType> getAggregationTypes(Measure column) {
    List<AggregateType> aggTypes = new ArrayList<AggregateType>();
    if (column.isShowAggregate())
      aggTypes.add(AggregateType.AGG);
    if (column.isShowSum())
      aggTypes.add(AggregateType.SUM);
    if (column.isShowAverage())
      aggTypes.add(AggregateType.AVG);
    if (column.isShowCount())
      aggTypes.add(AggregateType.CNT);
    if (column.isShowMax())
      aggTypes.add(AggregateType.MAX);
    if (column.isShowMin())
      aggTypes.add(AggregateType.MIN);
    return aggTypes;
  }

  public Report getReport() {
    return this.report;
  }

  public ReportTypeEnum getReportTypeEnum() {
    return report.getReportTypeEnum();
  }

  public void setReportTypeEnum(ReportTypeEnum reportTypeEnum) {
    report.setReportTypeEnum(reportTypeEnum);
  }

  public ChartOptions getChartOptions() {
    return report.getChartOptions();
  }

  public PageSetup getPageSetup() {
    return report.getPageSetup();
  }

  /**
   * Falls back to VERTICAL_BAR when no chart type is set; the options object itself must be
   * non-null, which applyDefaults ensures.
   */
  public ChartTypeEnum getChartType() {
    ChartOptions options = this.getChartOptions();
    if (options.getChartType() == null) {
      return ChartTypeEnum.VERTICAL_BAR;
    }
    return options.getChartType();
  }

  public void setChartType(ChartTypeEnum chartType) {
    this.getChartOptions().setChartType(chartType);
  }

  public void setShowMultiChart(boolean showMultiCharts) {
    this.getChartOptions().setShowMultiChart(showMultiCharts);
  }

  public List<Filter> getFilters() {
    return this.report.getFilters().getFilter();
  }

  /**
   * Returns the first filter whose formula equals the argument, or null when none matches or the
   * list is empty.
   */
  public Filter findFilter(String formula) {
    List<Filter> filters = getFilters();
    if (filters != null && filters.size() > 0) {
      for (Filter filter : filters) {
        if (filter.getFormula().equals(formula)) {
          return filter;
        }
      }
    }
    return null;
  }

  public void addFilter(Filter filter) {
    this.report.getFilters().getFilter().add(filter);
  }

  /**
   * Requires the filter to have a conditions element with at least one entry; getConditions is the
   * variant that tolerates a missing element.
   */
  public static Condition getFirstCondition(Filter filter) {
    return filter.getConditions().getCondition().get(0);
  }

  /**
   * Matches on the first bracketed part of each filter formula as extracted by
   * MdxBuilder2.getFirstBracketPart, so the name must be given in the same form that method
   * returns.
   */
  public List<Filter> getFilters(String dimensionName) {
    List<Filter> filters = new ArrayList<Filter>();
    for (Filter f : this.getFilters()) {
      String firstBracket = MdxBuilder2.getFirstBracketPart(f.getFormula());
      if (firstBracket.equals(dimensionName)) {
        filters.add(f);
      }
    }
    return filters;
  }

  public static boolean hasPredicates(Filter filter) {
    if (filter.getPredicates() == null || filter.getPredicates().getPredicate().size() <= 0) {
      return false;
    }
    return true;
  }

  /**
   * Packs the current report, storage attributes and every UI attribute entry into a new
   * ReportRecord; request-only fields such as action, format type, data source and parameter
   * values are not included.
   */
  public ReportRecord toReportRecord() {
    ReportRecord record = new ReportRecord();
    record.setCommonStorageAttributes(commonStorageAttributes);
    record.setReport(report);
    record.getUiAttributes().addAll(uiAttributes);
    return record;
  }

  public CommonStorageAttributes getCommonStorageAttributes() {
    return commonStorageAttributes;
  }

  public void setCommonStorageAttributes(CommonStorageAttributes commonStorageAttributes) {
    this.commonStorageAttributes = commonStorageAttributes;
  }

  /**
   * A null argument leaves the current path or description untouched, so either can be updated
   * alone.
   */
  public void updatePath(Path path, String description) {
    if (path != null) {
      this.commonStorageAttributes.setPath(path);
    }
    if (description != null) {
      this.commonStorageAttributes.setDescription(description);
    }
  }

  public static Date getCreatedDate(CommonStorageAttributes reportRecord) {
    XMLGregorianCalendar cal = reportRecord.getCreated();
    if (cal == null)
      return null;
    // Converted with the JVM default time zone and locale and no default field values; a record
    // without a created timestamp yields null.
    GregorianCalendar gc = cal.toGregorianCalendar(TimeZone.getDefault(), Locale.getDefault(), null);
    return gc.getTime();
  }

  public static Date getUpdatedDate(CommonStorageAttributes reportRecord) {
    XMLGregorianCalendar cal = reportRecord.getUpdate();
    if (cal == null)
      return null;
    // Same conversion as getCreatedDate, applied to the update timestamp, and null when it is
    // unset.
    GregorianCalendar gc = cal.toGregorianCalendar(TimeZone.getDefault(), Locale.getDefault(), null);
    return gc.getTime();
  }

  public String getDescription() {
    // Never returns null: a missing description becomes the empty string.
    if (this.commonStorageAttributes.getDescription() == null) {
      return "";
    }
    return this.commonStorageAttributes.getDescription();
  }

  public String getFolder() {
    // Empty string when no path is set; otherwise the path's folder as stored.
    if (this.commonStorageAttributes.getPath() == null) {
      return "";
    }
    return this.commonStorageAttributes.getPath().getFolder();
  }

  public String getTitle() {
    String name = null;
    if (this.commonStorageAttributes.getPath() != null) {
      name = this.commonStorageAttributes.getPath().getName();
    }
    // A missing path or a blank name such as "  " yields "Unsaved Report", so the title is never
    // empty.
    if (name == null || name.trim().length() == 0) {
      name = "Unsaved Report";
    }
    return name;
  }

  public boolean hasRowAttributes() {
    return !this.getRowAttributeList().isEmpty();
  }

  public static List<Predicate> getPredicates(Filter filter) {
    // A missing predicates element gives a new empty list, otherwise the stored list itself, so
    // adding to the result reaches the filter only in the second case.
    if (filter.getPredicates() == null)
      return new ArrayList<Predicate>();
    else
      return filter.getPredicates().getPredicate();
  }

  public static List<Condition> getConditions(Filter filter) {
    // Same null handling as getPredicates, for the filter's conditions.
    if (filter.getConditions() == null)
      return new ArrayList<Condition>();
    else
      return filter.getConditions().getCondition();
  }

  public static boolean isTimeAttribute(AttributeTypeEnum type) {
    // True only for the six TIME_ types listed; every other type, and null, gives false.
    if (type == AttributeTypeEnum.TIME_YEAR || type == AttributeTypeEnum.TIME_QUARTER || type == AttributeTypeEnum.TIME_MONTH
        || type == AttributeTypeEnum.TIME_WEEK || type == AttributeTypeEnum.TIME_DATE || type == AttributeTypeEnum.TIME_CYCLICAL) {
      return true;
    }
    return false;
  }

  /**
   * 
   * @param measure
   * @param locale
   * @return the first display label of the measure or null if none found.
   */
  public static String getMeasureLabel(Measure measure, String locale) {
    String measureLabel = null;
    // Only the first display label is read.
    if (measure.getDisplayLabels() != null) {
      DisplayLabels.DisplayLabel displayLabel = measure.getDisplayLabels().getDisplayLabel().get(0);
      measureLabel = displayLabel.getLabel();
    }
    return measureLabel;
  }

  /**
   * 
   * @param attr
   * @param locale
   * @return the first display label of the attribute or null if none found.
   */
  public static String getAttributeLabel(Attribute attr, String locale) {
    String attrLabel = null;
    if (attr.getDisplayLabels() != null) {
      DisplayLabels.DisplayLabel displayLabel = attr.getDisplayLabels().getDisplayLabel().get(0);
      attrLabel = displayLabel.getLabel();
    }
    return attrLabel;
  }

  public Action getAction() {
    return action;
  }

  public void setAction(Action action) {
    this.action = action;
  }
  
  public ReportFormatType getFormatType() {
    return formatType;
  }

  public void setFormatType(ReportFormatType formatType) {
    this.formatType = formatType;
  }
  
  public RequestTiming getUiState() {
    return uiState;
  }

  public boolean isAutoUpdate() {
    return autoUpdate;
  }

  public void setAutoUpdate(boolean autoUpdate) {
    this.autoUpdate = autoUpdate;
  }

  public void setDataSource(String dataSource) {
    this.dataSource = dataSource;
  }

  public String getDataSource() {
    return dataSource;
  }

  /**
   * Finds the first measure whose formula or id equals the name and has at least one aggregation
   * enabled, and returns its first aggregation in getAggregationTypes order. Example: showSum and
   * showMax give SUM. With no such measure, AGG is returned.
   */
  public AggregateType getMeasureAggregation(String measureName) {
    for (Measure m : getReport().getMeasures().getMeasure()) {
      if (measureName.equals(m.getFormula()) || measureName.equals(m.getId())) {
        List<AggregateType> aggTypes = getAggregationTypes(m);
        if (aggTypes.size() > 0) {
          return aggTypes.get(0);
        }
      }
    }
    return AggregateType.AGG;
  }
  
  public EnumSet<AggregateType> getAggregationSet() {
    // Union of the aggregations of the visible measures only, so in chart and JSON reports
    // measures hidden in charts contribute nothing.
    EnumSet<AggregateType> aggs = EnumSet.noneOf(AggregateType.class);
    for (Measure m : getVisibleMeasures()) {
      List<AggregateType> aggType = getAggregationTypes(m);
      aggs.addAll(aggType);
    }
    return aggs;
  }

  public Measure findMeasureById(String id) {
    // First measure with this id, or null; stored ids must be non-null, since equals is called on
    // them.
    for (Measure m : this.getMeasureList()) {
      if (m.getId().equals(id)) {
        return m;
      }
    }
    return null;
  }

  public UIAttributes getUiAttributes() {
    // Always the first entry, which applyDefaults ensures exists.
    return uiAttributes.get(0);
  }

  public String getCatalog() {
    return getReport().getCatalog();
  }

  public void setCatalog(String catalogName) {
    // Changing the catalog clears rows, columns and measures through reset, like setCube.
    getReport().setCatalog(catalogName);
    reset();
  }
  
  public void setParameterValue(String name, String value) {
    parameterValues.put(name, value);
  }
  
  public String getParameterValue(String name) {
    return parameterValues.get(name);
  }

  public Map<String, AttributeInfo> getParameterDefinitions() {
    // Builds one AttributeInfo per filter predicate that names a parameter, through
    // ReportHelper.toReportFilter, keyed by the info's name. Predicates whose parameter name
    // StringUtils.isEmpty rejects are skipped, and a later predicate yielding the same name
    // replaces an earlier one.
    Map<String, AttributeInfo> parameters = new HashMap<String, AttributeInfo>();
    
    for (Filter filter : this.getFilters()) {
      List<Predicate> preds = getPredicates(filter);
      for (Predicate pred : preds) {
        if (StringUtils.isEmpty(pred.getParameterName())) {
          continue;
        }
        AttributeInfo ai = ReportHelper.toReportFilter(filter.getFormula(), pred);
        parameters.put(ai.getName(), ai);
      }
    }
    
    return parameters;
  }

  public boolean isShowDrillLinks() {
    return report.isShowDrillLinks();
  }
  
  public FormatShortcutEnum getFormatShortcut(Measure measure) {
    // NONE for a null measure or one without a number format; otherwise the format's shortcut as
    // stored.
    if (measure == null) return FormatShortcutEnum.NONE;
    NumberFormat nf = measure.getNumberFormat();
    if (nf != null) {
      return nf.getFormatShortcut();
    }
    return FormatShortcutEnum.NONE;
  }

  public List<SelectionItem> getSelectionItemList() {
    return this.report.getSelectionItems().getSelectionItem();
  }

  public List<SelectionItem> getSelectionFilterList() {
    return this.report.getSelectionFilters().getSelectionItem();
  }

  public boolean hasSizeMeasure() {
    // Only scatter charts can have a size measure: true when a visible measure has gembarId
    // "size"; every other chart type gives false.
    if (getChartType() == ChartTypeEnum.SCATTER) {
      for (Measure m : getVisibleMeasures()) {
        if ("size".equals(m.getGembarId())) {
          return true;
        }
      }
    }
    return false;
  }
}
