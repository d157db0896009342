/*
 * Assembles the text of an MDX query for a report from a ReportModel request and a ReportContext
 * model. The public build methods (measure definitions, filters, axis sets, grand totals) each add
 * member definitions, named sets, aliases and axis member names to the shared model. toMdx then
 * reads that state back and lays it out as a With section, a Select with columns and optional
 * rows, From the cube and an optional Where slicer. Two flags, useNonEmpty and nonEmptyStrict, are
 * recomputed at the start of toMdx and decide whether rows get Non Empty or sets get wrapped in a
 * Filter on Not IsEmpty. Trend measures are expanded by recursive text substitution into tuples
 * that pair a measure with ParallelPeriod-based context members.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.CalculatedMemberDefinition;
import com.calrodor.analyzer.report.QueryRequest;
import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportContext.TotalMode;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportDimensionSet;
import com.calrodor.analyzer.report.ReportDimensionSet.Placement;
import com.calrodor.analyzer.report.ReportException;
import com.calrodor.analyzer.report.ReportFilters;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.ReportModel.Action;
import com.calrodor.analyzer.report.mdx.CalcMeasureOrder.MeasureKind;
import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Condition;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.schema.report.SortOrderEnum;
import com.calrodor.analyzer.schema.report.SummaryAcrossEnum;
import com.calrodor.analyzer.schema.report.SummaryFacet;
import com.calrodor.analyzer.schema.report.TrendDirectionEnum;
import com.calrodor.analyzer.schema.report.TrendFacet;
import com.calrodor.analyzer.schema.report.TrendTypeEnum;
import com.calrodor.analyzer.service.ReportService;
import com.calrodor.analyzer.service.ResourceTemplates;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.ClientRequestIdResolver;
import com.calrodor.analyzer.util.ReportHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;

import mondrian.olap.Cube;
import mondrian.olap.Level;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MdxBuilder implements Serializable {

  private static final long serialVersionUID = -3668503190584348182L;
  /**
   * Request side of the report: action, aggregation set, visible measures, non-visual totals, row
   * attributes and the show-empty-cells option all come from here.
   */
  ReportModel request;
  /**
   * Shared accumulator: every generated member definition, named set, alias and axis member name
   * is stored here, and toMdx and toBareMdx read them back.
   */
  ReportContext model;
  ReportService olapService;
  /**
   * Supplies the hierarchy prefix for trend context member names (getMdx) and, through toString,
   * the text of the header comment.
   */
  QueryRequest reportContext;
  AnalysisAreaManager areaManager;
  /**
   * Starts true; initFlags can only clear it, never set it back, so a builder keeps a cleared
   * value across later toMdx calls. Passed to buildCrossJoin and gates the Non Empty prefix and
   * the Filter wrapping.
   */
  boolean useNonEmpty = true;
  /**
   * Set by initFlags; together with useNonEmpty it moves emptiness removal from a Non Empty rows
   * prefix to an explicit Filter(..., Not IsEmpty(...)) built by wrapWithNonEmptyFilter.
   */
  boolean nonEmptyStrict = false;

  public MdxBuilder(ReportService olapService, AnalysisAreaManager areaManager, QueryRequest reportContext,
                    ReportModel request, ReportContext model) {
    this.reportContext = reportContext;
    this.request = request;
    this.model = model;
    this.olapService = olapService;
    this.areaManager = areaManager;
  }

  protected final Log log = LogFactory.getLog(getClass());
  /**
   * Platform line separator followed by one space, so each appended clause starts on a new,
   * indented line of the query text.
   */
  public static final String newline = System.getProperty( "line.separator" ) + " ";

  /**
   * False for a null axis as well as for an axis with no dimensions, so callers can pass optional
   * column and slicer axes directly.
   */
  private boolean hasDimensions(ReportDimensionSet axis) {
    if (axis == null || axis.getDimensions().isEmpty()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Generate the MDX definition of all mondrian axis members.
   */
  public void buildAllAxes() {
    ReportDimensionSet rowAxis = model.getRowAxis();
    ReportDimensionSet columnAxis = model.getColumnAxis();
    ReportDimensionSet slicerAxis = model.getSlicerAxis();

    // Axis expressions are appended to the model in build order; with measures placed on rows, the
    // column axis is built before the row axis, otherwise rows come first. The slicer is built
    // last in both cases.
    if (model.getMeasuresPosition() == Placement.ROW) {
      buildAxisMembers(columnAxis);
      buildAxisMembers(rowAxis);
    } else {
      buildAxisMembers(rowAxis);
      buildAxisMembers(columnAxis);
    }

    buildAxisMembers(slicerAxis);
  }

  /**
   * Defines the members on the specified mondrian axis.
   * @param axis
   */
  private void buildAxisMembers(ReportDimensionSet axis) {

    if (!hasDimensions(axis)) {
      return;
    }

    Placement placement = axis.getPlacement();

    // CrossJoinAxis produces the set expression for the axis, which is registered under the axis's
    // own placement, including SLICER for the slicer axis.
    BaseReportCalc mdxSet = new CrossJoinAxis(model, axis, olapService, areaManager, reportContext, request);
    model.addAxisMember(mdxSet.buildExpression(), placement);
  }


  /**
   * Add grand totals for columns and row axis, if requested.
   */
  public void buildGrandTotals() {

    ReportDimensionSet rowAxis = model.getRowAxis();
    ReportDimensionSet columnAxis = model.getColumnAxis();

    addAxisGrandTotals(rowAxis);
    addAxisGrandTotals(columnAxis);
  }

  private void addAxisGrandTotals(ReportDimensionSet axis) {
    if (!hasDimensions(axis)) {
      return;
    }

    Placement placement = axis.getPlacement();
    // Only row and column axes are expected here; buildGrandTotals never passes the slicer.
    assert placement != Placement.SLICER;

    // An axis that holds nothing but the measures dimension gets no total members.
    if (axis.getDimensions().size() == 1 && axis.getDimensions().get(0).isMeasures()) {
      return;
    }
    // Each aggregate type in this set produces its own group of total members.
    EnumSet<AggregateType> set = request.getAggregationSet();

    // The flags are crossed over: a column-placed axis shows a grand total when the row grand
    // total is on, and a row-placed axis when the column grand total is on. A second group of
    // members is added with non-visual totals when the request asks for them.
    boolean showTotal = false;
    if (placement == Placement.COLUMN) {
      if (model.isShowRowGrandTotal()) {
        showTotal = true;
      }
    }
    if (placement == Placement.ROW) {
      if (model.isShowColumnGrandTotal()) {
        showTotal = true;
      }
    }

    // Add total members for row or column Grand Totals
    addAggregateMembers(axis, set, showTotal, false);

    // If we are using NVLs with grand totals...
    if (request.isUseNonVisualTotals()) {
      // generate another set of aggregate columns for totals across all
      // attributes
      addAggregateMembers(axis, set, showTotal, true);

    }
  }

  /**
   * Creates one total member per pair of aggregate and level, aggregate in the outer loop.
   * Example: aggregates {SUM, AVG}, two visible levels and showTotal true give 2 × 3 = 6 members,
   * in the order SUM/L1, SUM/L2, SUM/null, AVG/L1, AVG/L2, AVG/null.
   */
  private void addAggregateMembers(ReportDimensionSet axis, EnumSet<AggregateType> aggregates, boolean showTotal, boolean useNonVisual) {
    Placement placement = axis.getPlacement();

    List<ReportLevel> visibleLevels = new ArrayList<ReportLevel>();
    for (ReportLevel level : axis.getDisplayedAttributes()) {
      if (level.isVisible()) {
        visibleLevels.add(level);
      }
    }
    if (showTotal) {
      // A null level stands for the grand total across the whole axis; both builder classes
      // receive it as such.
      visibleLevels.add(null);
    }

    for (AggregateType aggregate : aggregates) {

      for (ReportLevel level : visibleLevels) {

        BaseReportCalc mdxSetBuilder;
        // In PUSH_DOWN mode, levels past the model's trend index use MeasureSetBuilder; all other
        // levels, and every level in other total modes, use AxisSetBuilder.
        if (model.getTotalMode() == TotalMode.PUSH_DOWN && model.isBeyondTrendIndex(axis, level)) {
          mdxSetBuilder = new MeasureSetBuilder(model, axis, aggregate, level, useNonVisual);
        } else {
          mdxSetBuilder = new AxisSetBuilder(model, axis, aggregate, level, useNonVisual);
        }

        String name = mdxSetBuilder.buildExpression();
        model.addAxisMember(name, placement);

      }
    }
  }


  /**
   * Adds one total member for the current measure on the column placement. Skipped when row grand
   * totals with a non-empty aggregation set already cover it, when the row axis holds only
   * measures, or when no current measure is set.
   */
  public void buildSingleMeasureSet() {

    if (model.isShowRowGrandTotal() && request.getAggregationSet().size() > 0) {
      return;
    }

    ReportDimensionSet rowAxis = model.getRowAxis();
    // Reads the first row dimension directly, so the row axis must hold at least one dimension.
    ReportDimension firstDimension = rowAxis.getDimensions().get(0);
    if (rowAxis.getDimensions().size() == 1 && firstDimension.isMeasures()) {
      return;
    }

    String currentId = model.getCurrentMeasureId();
    if (currentId == null) {
      return;
    }

    Measure currentMeasure = model.getMeasures().get(currentId);
    List<AggregateType> list = ReportModel.getAggregationTypes(currentMeasure);
    // The first aggregation type of the current measure is used; a measure with none falls back to
    // AGG.
    AggregateType aggregate = (list.size() == 0) ? AggregateType.AGG : list.get(0);

    BaseReportCalc mdxSetBuilder;
    // MeasureSetBuilder is chosen only when all four hold: PUSH_DOWN mode, first row dimension
    // enabled, aggregate AGG, and the grand total (null level) past the trend index.
    if (model.getTotalMode() == TotalMode.PUSH_DOWN && firstDimension.isEnabled() && (aggregate == AggregateType.AGG) && model.isBeyondTrendIndex(rowAxis, null)) {
      mdxSetBuilder = new MeasureSetBuilder(model, rowAxis, aggregate, null, false);
    } else {
      mdxSetBuilder = new AxisSetBuilder(model, rowAxis, aggregate, null, false);
    }

    String name = mdxSetBuilder.buildExpression();
    // Registered under COLUMN even though it is built from the row axis.
    model.addAxisMember(name, Placement.COLUMN);
  }


  /**
   * Pairs a column set with the measures set. When the row axis has exactly one dimension, the
   * argument is ignored and only the measures base member set is returned; otherwise the result is
   * CrossJoin(<set>,<measures set>), e.g. "[*S]" becomes "CrossJoin([*S],M)" where M is the
   * measures set name.
   */
  private String crossWithMeasures(String setExpression) {

    ReportDimension measuresDimension = model.getRowAxis().getDimension("[Measures]");
    if (model.getRowAxis().getDimensionCount() == 1) {
      return MdxBuilder2.buildBaseMembersName(measuresDimension);
    }

    StringBuffer crossJoin = new StringBuffer(); // return value
    crossJoin.append("CrossJoin(");
    crossJoin.append(setExpression);
    crossJoin.append(",");
    crossJoin.append(MdxBuilder2.buildBaseMembersName(measuresDimension));
    crossJoin.append(")");

    return crossJoin.toString();

  }

  /**
   * Builds the native cross join set and, when a measure zone is used, the metric cross join set.
   */
  private String buildNativeCrossjoinSets() {
    // Emits the [*NATIVE_CJ_SET] definition and, when the request has a measure zone, a
    // [*METRIC_CJ_SET] built on top of it. Condition and top/bottom filters act on the metric set
    // only.
    StringBuffer buffer = new StringBuffer();

    ReportFilters filters = model.getRequest();

    boolean filterTopBottom  =  false;
    if(filters.getMeasureZone() != null){
      filterTopBottom = true;//Measure zone used for topbottom applied on metrics
    }

    buffer.append("Set ");
    buffer.append("[*NATIVE_CJ_SET]");
    buffer.append(" as ");

    buffer.append("'");

    String crossJoin = MdxBuilder2.buildCrossJoin(model.getExtraStatements(), useNonEmpty);

    // With a measure zone present, the non-empty Filter is not applied to the native set; it is
    // applied to the metric set further down instead.
    if (useNonEmpty && nonEmptyStrict && filterTopBottom==false) {
      crossJoin = wrapWithNonEmptyFilter(crossJoin);
    }

    // The selection predicate is rendered by FilterStringBuilder around the cross join text,
    // replacing it.
    if(filters.getSelectionPredicate() != null){
      FilterStringBuilder filterString = new FilterStringBuilder(crossJoin);
      crossJoin = filterString.visit(null, filters.getSelectionPredicate());
    }

    // Set bodies are enclosed in single quotes, so quotes inside the expression are escaped first.
    buffer.append(MdxBuilder2.escapeQuotes(crossJoin));
    buffer.append("'").append(newline);

    if(filterTopBottom==true){
      String metricSet = "[*NATIVE_CJ_SET]";
      if(filters.getConditions() != null){
        // Condition filters wrap the set first and top/bottom wraps the result, so ranking works
        // on rows that already passed the conditions.
        metricSet = BaseFilter.buildFilterString(metricSet, model);
      }
      if(filters.getTopBottom() != null){
        metricSet = BaseFilter.buildTopBottomFilter(metricSet, model);
      }

      if (useNonEmpty && nonEmptyStrict) {
      metricSet = wrapWithNonEmptyFilter(metricSet);
      }

      buffer.append("Set ");
      buffer.append("[*METRIC_CJ_SET]");
      buffer.append(" as ");
      buffer.append("'");
      buffer.append(MdxBuilder2.escapeQuotes(metricSet));
      buffer.append("'").append(newline);
    }

    return buffer.toString();
  }

  /**
   * Builds the sorted axis sets.
   *
   * function Order(<Set1>, <Set2>, 'BDESC')
   * Essentially the CJ_COL_AXIS set is assigned (partial or fully) to the SORTED_COL_AXIS set.
   *
   */
  private String buildOrderSets() {
    // Column members produce a sort over the column axis attributes passed with Placement.ROW,
    // which yields [*SORTED_ROW_AXIS] from [*CJ_ROW_AXIS]; row members yield [*SORTED_COL_AXIS]
    // from [*CJ_COL_AXIS]. Each definition ends with newline.
    StringBuffer buffer = new StringBuffer();
    if (model.getColumnMemberCount() > 0) {
      buffer.append(buildOrderSet(model.getColumnAxis().getDisplayedAttributes(), Placement.ROW)).append(newline);
    }
    if (model.getRowMemberCount() > 0) {
      buffer.append(buildOrderSet(model.getRowAxis().getDisplayedAttributes(), Placement.COLUMN)).append(newline);
    }

    return buffer.toString();
  }

  /**
   * Builds Set [*SORTED_x_AXIS] as 'Order([*CJ_x_AXIS], key1, dir1, key2, dir2, ...)'. Each level
   * adds its current member's OrderKey and direction. For ROW placement with a current measure,
   * the last level sorts by the measure instead, e.g. levels [A, M-level] give
   * "Order([*CJ_ROW_AXIS],A.OrderKey,BASC,M,BDESC)" for ascending A and descending M.
   */
  private String buildOrderSet(List<ReportLevel> levelList, Placement placement) {

    StringBuffer buffer = new StringBuffer();
    buffer.append("Order(");

    if (placement == Placement.COLUMN) {
      buffer.append("[*CJ_COL_AXIS]");
    } else {
      buffer.append("[*CJ_ROW_AXIS]");
    }

    int i = 1;
    for (ReportLevel level : levelList) {

      buffer.append(",");


      // Need to handle measure row sorting here.
      if (i == levelList.size() && model.getCurrentMeasureId() != null && placement == Placement.ROW) {
        Measure measure = model.getCurrentMeasure();

        if (model.getTotalMemberName() != null) {
          // With a total member, the sort value is the tuple (total member, current measure), so
          // rows are ranked by the measure at that total.
          buffer.append("(").append(model.getTotalMemberName()).append(",").append(model.getCurrentMeasureId()).append(")").append(",").append(getSortDirection(level, measure.getSortOrderEnum()));
        } else {
          buffer.append(model.getCurrentMeasureId()).append(",").append(getSortDirection(level, measure.getSortOrderEnum()));
        }

      } else {
        buffer.append(MdxBuilder2.buildCurrentMemberRef(level)).append(".OrderKey").append(",").append(getSortDirection(level, level.getSortOrderEnum()));

        Level parentLevel = level.getLevel().getParentLevel();
        ReportLevel parentReportLevel = null;
        if (parentLevel != null) {
          parentReportLevel = model.resolveMember(parentLevel.getUniqueName());
        }

        // A parent level that is not the All level and is not displayed still orders the set
        // through Ancestor(...).OrderKey. parentReportLevel may be null here, which
        // getSortDirection treats as not parent-child; the child's sort order sets the direction.
        if (parentLevel != null && !parentLevel.isAll() && (parentReportLevel == null || !parentReportLevel.isDisplayed())) {
          buffer.append(",").append("Ancestor(").append(level.getHierarchy().getName()).append(".CurrentMember").append(",").append(parentLevel.getUniqueName()).append(").OrderKey").append(",").append(getSortDirection(parentReportLevel, level.getSortOrderEnum()));
        }
      }
      i++;
    }

    buffer.append(")");

    StringBuffer buffer2 = new StringBuffer("Set ");
    if (placement == Placement.COLUMN) {
      buffer2.append("[*SORTED_COL_AXIS]");
    } else {
      buffer2.append("[*SORTED_ROW_AXIS]");
    }
    buffer2.append(" as '").append(MdxBuilder2.escapeQuotes(buffer.toString())).append("'");

    return buffer2.toString();
  }

  /**
   * Each column name is crossed with measures and folded into nested Unions with the latest name
   * outermost: names a, b, c give Union(c', Union(b', a')). With no column names the clause is
   * just " on columns".
   */
  private String buildColumnsClause() {
    StringBuffer mdx = new StringBuffer();

    boolean firstLoop = true;
    for (String columnMember : model.getColumnNames()) {
      columnMember = crossWithMeasures(columnMember);

      if (firstLoop) {
        mdx.append(columnMember);
        firstLoop = false;
      } else {
        StringBuffer columnBuffer = new StringBuffer();
        columnBuffer.append("Union(");
        columnBuffer.append(columnMember);
        columnBuffer.append(",");

        columnBuffer.append(mdx);
        columnBuffer.append(")");
        mdx = columnBuffer;
      }
    }
    mdx.append(" on columns");
    return mdx.toString();
  }

  /**
   * Returns an empty string when the model has no row names, so the query then has only a columns
   * axis. Otherwise it starts with a comma and newline to follow the columns clause.
   */
  private String buildRowsClause() {
    StringBuffer rowBuffer = new StringBuffer();
    if (model.getRowNames().size() > 0) {
      rowBuffer.append(',');
      rowBuffer.append(newline);
      MeasureDependencyGraph depGraph = new MeasureDependencyGraph(request);
      // Non Empty is used when non-empty applies and either strict mode is off or the request has
      // expression measures; in strict mode without expressions, emptiness is removed by the
      // Filter wrapping instead.
      if (useNonEmpty && (!nonEmptyStrict || depGraph.hasExpression())) {
        rowBuffer.append("Non Empty ");
      }

      StringBuffer mdxRowBuffer = new StringBuffer();
      boolean firstLoop = true;
      // Same Union fold as the columns clause: the most recent row name ends up as the outermost
      // first argument.
      for (String rowMember : model.getRowNames()) {
        if (firstLoop) {
          mdxRowBuffer.append(rowMember);
          firstLoop = false;
        } else {
          StringBuffer rowSetBuffer = new StringBuffer();
          rowSetBuffer.append("Union(");
          rowSetBuffer.append(rowMember);
          rowSetBuffer.append(",");

          rowSetBuffer.append(mdxRowBuffer);
          rowSetBuffer.append(")");
          mdxRowBuffer = rowSetBuffer;
        }
      }

      rowBuffer.append(mdxRowBuffer);
      rowBuffer.append(" on rows");
    }
    return rowBuffer.toString();
  }


  private String buildHeaderComment() {
    // Emits an MDX "//" line comment naming the query context and the request action, followed by
    // newline.
    return "// " +
        reportContext.toString() + " - " +
        request.getAction() + newline;
  }

  /**
   * Build this MDX expression.
   * @param context 
   * @return The fully formed mdx statement.
   */
  public String toMdx(ReportContext context) {

    // Flags must be set before any clause is built, since the cross join sets, rows clause and
    // Filter wrapping all read them.
    initFlags();

    // build the slicer first, it adds member and set definitions
    String slicerClause = buildSlicerClause();

    StringBuffer mdx = new StringBuffer();
    mdx.append(buildHeaderComment());
    mdx.append("With");
    mdx.append(newline);

    // Add the native cross join set builder definition.
    mdx.append(buildNativeCrossjoinSets());
    // The sort sets name [*CJ_COL_AXIS] and [*CJ_ROW_AXIS], so those sets have to be defined among
    // the set statements of the context.
    mdx.append(buildOrderSets());
    // Set and member statements, as well as the cube, are read from the context argument rather
    // than the model field.
    mdx.append(context.buildSetStatements());
    mdx.append(context.buildMemberStatements());

    mdx.append("Select");
    mdx.append(newline);
    mdx.append(buildColumnsClause());
    mdx.append(buildRowsClause());

    mdx.append(newline);
    mdx.append("From ");
    mdx.append(ClientRequestIdResolver.resolveCubeName(context.getCube()));
    // A null slicer clause means no slicer dimensions, and the query then ends at the cube name.
    if (slicerClause != null) {
      mdx.append(slicerClause);
    }
    return mdx.toString();
  }

  /**
   * Build this MDX expression with only the member statements and no axes.
   * @return The fully formed mdx statement.
   */
  public String toBareMdx() {
    // Emits only the header, the model's member statements and an empty Select From the cube;
    // flags and slicer are not computed here.
    StringBuffer mdx = new StringBuffer();
    mdx.append(buildHeaderComment());
    mdx.append("With");
    mdx.append(newline);

    mdx.append(model.buildMemberStatements());

    mdx.append("Select");
    mdx.append(newline);

    mdx.append("From ");
    mdx.append(ClientRequestIdResolver.resolveCubeName(model.getCube()));

    return mdx.toString();
  }

  /**
   * If we are using non-empty, add an extra clause to make sure only non empty cells
   * are in the result set: 
   * <p/>
   * Filter(
   *   <set>,
   *   Not IsEmpty(<measure 1>) or Not IsEmpty(<measure 2>) or  ...
   * )
   *
   * @param mdxSet
   * @return
   */
  private String wrapWithNonEmptyFilter(String mdxSet) {
    // Collects measure names with the current measure first, then every measure; the LinkedHashSet
    // drops repeats and keeps first-seen order. Expression measures contribute the names found in
    // their expression, measure references are skipped, and other formulas are used as they are.
    // Names [A], [B] turn set S into "Filter(S, Not IsEmpty ([A]) OR Not IsEmpty ([B]))"; with no
    // names S is returned unchanged.
    StringBuffer buffer = new StringBuffer();

    List<Measure> measures = new ArrayList<Measure>();
    String currentId = model.getCurrentMeasureId();
    if (currentId != null) {
      measures.add(model.getMeasures().get(currentId));
    }
    measures.addAll(model.getMeasures().values());
    LinkedHashSet<String> measureNames = new LinkedHashSet<String>();

    for (Measure measure : measures) {
      if (measure.getMeasureTypeEnum() == MeasureTypeEnum.EXPRESSION) {
        measureNames.addAll(MdxBuilder2.extractMeasureNames(measure.getExpression()));
        continue;
      }


      if (MdxBuilder2.isMeasureRef(measure.getFormula())) {
        continue;
      }
      measureNames.add(measure.getFormula());
    }

    if (measureNames.size() == 0) {
      return mdxSet;
    }

    buffer.append("Filter(");
    buffer.append(mdxSet);
    buffer.append(", ");

    boolean firstTime = true;
    for (String formula : measureNames) {
      if (!firstTime) {
        buffer.append(" OR ");
      }
      buffer.append("Not IsEmpty (");
      buffer.append(formula);
      buffer.append(")");
      firstTime = false;
    }

    buffer.append(")");

    return buffer.toString();

  }

  /**
   * Returns null when there is no slicer axis or it has no dimensions. The boolean property
   * report.mdx.slicer.crossjoin.disabled (default false) selects between two forms of the Where
   * tuple.
   */
  private String buildSlicerClause() {
    // See if the slicer has been populated
    if (model.getSlicerAxis() == null) {
      return null;
    }

    List<ReportDimension> dimensions = model.getSlicerAxis().getDimensions();
    if (dimensions.isEmpty()) {
      return null;
    }

    StringBuffer mdx = new StringBuffer();
    mdx.append(newline);
    mdx.append("Where (");

    boolean useNamedSet = areaManager.getCVAppContext().getBooleanProperty(
        "report.mdx.slicer.crossjoin.disabled", false);
    // Property true: each slicer dimension gets a calculated member aggregating its member set,
    // registered as SLICER_FILTER_CALC_MEMBER, and the Where lists those members separated by
    // commas.
    if (useNamedSet) {


      for (int i = 0; i < dimensions.size(); i++) {
        if (i != 0) {
          mdx.append(", ");
        }

        String memberName = MdxBuilder2.buildSlicerMember(dimensions.get(i).getName());

        StringBuffer memberBuffer = new StringBuffer();
        memberBuffer.append(AggregateType.AGG.mdx);
        memberBuffer.append(" (");
        memberBuffer.append(MdxBuilder2.buildMembersSetName(dimensions.get(i), model.hasRequestFlag()));
        memberBuffer.append(")");

        model.addMemberDefinition(memberName, memberBuffer.toString(), null, CalcMeasureOrder.MeasureKind.SLICER_FILTER_CALC_MEMBER);
        mdx.append(memberName);
      }
    } else {
        // build crossjoin set
        String memberSetExpr = MdxBuilder2.buildCrossJoinSet(model, dimensions, false);
        model.addDimensionSet("[*CJ_SLICER_AXIS]", memberSetExpr);
        mdx.append("[*CJ_SLICER_AXIS]");
    }
    mdx.append(")");

    return mdx.toString();
  }

  /**
   * Exact string comparison against the formula of each row attribute; true on the first match.
   */
  private boolean hasAttributeFormula(String attributeFormula) {
    for (Attribute attribute : request.getRowAttributeList()) {
      if (attribute.getFormula().equals(attributeFormula)) {
        return true;
      }
    }
    return false;
  }


  /**
   * Apply client filter conditions by resolving the aliases and activating
   */
  public void applyFilters() {

    // Each condition, and then the top/bottom filter, is turned into a filter calculation and
    // registered on the axes. A formula that depends on a ranking measure is rejected with the
    // localized ReportErrorNumericFilterOnSummary message before anything is added for it.
    ReportFilters filters = model.getRequest();

    // check for dependency on a ranking measure
    MeasureDependencyGraph depGraph = new MeasureDependencyGraph(request);
    ResourceTemplates localizationService = areaManager.getLocalizationService();

    if (filters.getConditions() != null) {

      for (Condition condition : filters.getConditions()) {
        // filters based on ranked summary measures not yet supported
        String formula = condition.getFormula();
        if (depGraph.isDependentOnRanking(formula)) {
          String messageTemplate = localizationService.getString("ReportErrorNumericFilterOnSummary");
          throw new ReportException(messageTemplate);
        }

        // A formula that is not a measure reference gets an alias carrying the format string of
        // the matching cube measure member.
        if (!MdxBuilder2.isMeasureRef(formula))  {
          // make sure measure has been defined
          String formatString = ReportHelper.getMemberFormatString(areaManager.getMeasureMember(filters.getCube(), formula));
          model.putAlias(formula, formatString);
        }

        // add cube filter

        applyFilterCalculation(new CalculatedChildMetric(model, formula));
      }

    }

    if (filters.getTopBottom() != null) {
      String formula = model.getRequest().getTopBottom().getFormula();
      // filters based on ranked summary measures not yet supported
      if (depGraph.isDependentOnRanking(formula)) {
        String messageTemplate = localizationService.getString("ReportErrorNumericFilterOnSummary");
        throw new ReportException(messageTemplate);
      }

      // The top/bottom formula is resolved to its MDX name before TopBottomCalc receives it.
      String mdxName = model.resolveMeasureReference(formula);
      applyFilterCalculation(new TopBottomCalc(model, mdxName, areaManager));
    }
  }

  /**
   * Registers cube filters on every axis and returns the formula built by the filter. If the
   * measure attribute's name is one of the row attribute formulas, the column axis goes first,
   * otherwise the row axis; the slicer always comes last. applyFilters does not use the returned
   * string.
   */
  private String applyFilterCalculation(BaseFilter filterCalc) {

    ReportLevel metricAttribute = model.getRequest().getMeasureAttribute();

    ReportDimensionSet colAxis = model.getColumnAxis();
    ReportDimensionSet rowAxis = model.getRowAxis();

    if (hasAttributeFormula(metricAttribute.getName())) {
      filterCalc.addCubeFilters(model, colAxis);
      filterCalc.addCubeFilters(model, rowAxis);
    } else {
      filterCalc.addCubeFilters(model, rowAxis);
      filterCalc.addCubeFilters(model, colAxis);
    }
    filterCalc.addCubeFilters(model, model.getSlicerAxis());
    return filterCalc.buildFormula(model);
  }


  /**
   * Return the number of dimensions on the axes of this query
   * @param model
   * @return
   */
  private int countAxisMembers(ReportContext model) {
    // Total dimension count over the row, column and slicer axes. The row axis must exist; column
    // and slicer count only when present.
    int memberCount = 0;
    memberCount = memberCount + model.getRowAxis().getDimensionCount();
    if (model.getColumnAxis() != null) {
      memberCount = memberCount + model.getColumnAxis().getDimensionCount();
    }
    if (model.getSlicerAxis() != null) {
      memberCount = memberCount + model.getSlicerAxis().getDimensionCount();
    }
    return memberCount;
  }


  /**
   * add measures - for GET_MEMBERS, or if no measures and only two axis dimensions, add the "*ZERO" member
   */
  public void addMeasureMembers(Cube cube) {

    // Measure placeholders on the row axis are attached to this level of the cube's measures
    // hierarchy.
    Level measureLevelId = areaManager.getHierarchyLevel(cube, "[Measures].[MeasuresLevel]");
    ReportDimensionSet rowAxis = model.getRowAxis();

    int measureCount = request.getVisibleMeasures().size();

    // build the formulas of all measures in dependency order
    MeasureDependencyGraph depGraph = new MeasureDependencyGraph(request);
    for (Measure measure : depGraph.topologicalOrder()) {
      buildMeasureFormula(measure);
    }

    // Outside GET_MEMBERS, each visible measure gets a placeholder member on the row axis, in
    // request order.
    if (request.getAction() != Action.GET_MEMBERS) {
      for (Measure selection : request.getVisibleMeasures()) {
        String measureRef = model.getMeasureMdx(selection.getId());
        rowAxis.addMember(new PlaceholderMember(measureRef, measureLevelId));
      }
    }

    // GET_MEMBERS, or no measures with exactly two axis dimensions (e.g. one row and one column
    // dimension, no slicer), gets a [Measures].[*ZERO] member defined as the constant 0 instead of
    // real measures.
    if (request.getAction() == Action.GET_MEMBERS || (measureCount == 0 && countAxisMembers(model) == 2)) {

      // add "*ZERO" placeholder member
      rowAxis.addMember(new PlaceholderMember(
          "[Measures].[*ZERO]", measureLevelId));

      model.addMemberDefinition("[Measures].[*ZERO]", "0", null, CalcMeasureOrder.MeasureKind.SCHEMA_MEASURE);

    } else if (measureCount == 0) {

      // if no measures were requested then add the first measure as a hidden dummy
      String dummyMeasure = areaManager.getLevelMembers(model.getContent(), measureLevelId).get(0).getUniqueName();

      // add a dummy measure - use first measure and exclude from selected measures
      Measure dummy = new Measure();
      dummy.setFormula(dummyMeasure);
      dummy.setMeasureTypeEnum(MeasureTypeEnum.VALUE);
      String mdxMember = buildMeasureFormula(dummy);
      rowAxis.addMember(new PlaceholderMember(mdxMember, measureLevelId));
    }
  }


  /**
   * Defines every measure in dependency order, but only the measure with the selected id keeps its
   * expression. Other expression measures are defined as the constant 0, and summary and trend
   * types map to the literal "0". Nothing is added to the model's measure list or aliases.
   */
  public void applyMeasureSelection(Cube cube, String selectedMeasureId) {


    List<Measure> selectedMeasures = request.getVisibleMeasures();
    assert selectedMeasures.size() > 0;

    MeasureDependencyGraph depGraph = new MeasureDependencyGraph(request);
    for (Measure measure : depGraph.topologicalOrder()) {
      boolean included = false;
      if (measure.getId().equals(selectedMeasureId)) {
        included = true;
      }
      buildMeasureExpression(measure, included);
    }
  }



  /**
   * Define the solution and trend calculations
   */
  private String buildMeasureFormula(Measure measure) {

    // The format string may be null; VALUE measures then stay unwrapped.
    String formatString = ReportHelper.getFormatString(
                    model.getContent(), measure, areaManager, request);

    String mdxMeasure;
    switch (measure.getMeasureTypeEnum()) {

      // A measure reference becomes a new calculated member that wraps the referenced measure's
      // MDX. A plain formula is wrapped in a formatted measure only when a format string exists,
      // and is otherwise used as it is.
      case VALUE:
        mdxMeasure = measure.getFormula();
        if (MdxBuilder2.isMeasureRef(mdxMeasure)) {
          mdxMeasure = createMeasureMember(measure, model.getMeasureMdx(mdxMeasure), formatString);
        } else {
          // get formatting from the formatted measure
          if (formatString != null) mdxMeasure = buildFormattedMeasure(mdxMeasure, formatString);
        }
        break;

      case EXPRESSION:
        String expression = measure.getExpression();
        // Each measure reference in the expression is replaced by that measure's MDX text, which
        // needs the referenced measure to have been built earlier.
        for (String ref : MdxBuilder2.extractMeasureRefs(expression)) {
          expression = expression.replace(ref, model.getMeasureMdx(ref));
        }
        mdxMeasure = createMeasureMember(measure, expression, formatString);
        break;

      case TREND:
        mdxMeasure = buildTrendMeasure(measure, formatString);
        break;

      case PCTOF:
      case RSUM:
      case PCTRSUM:
      case RANK:
        mdxMeasure = buildSummaryMeasure(measure, formatString);
        break;

      default:
        throw new IllegalStateException("Unknown measure type: " + measure.getMeasureTypeEnum());
    }

    // Solve order can only be set on a calculated member. A result that is not yet one, such as a
    // plain formula, is wrapped in a new member first.
    if (measure.getSolveOrder() != null) {
      CalculatedMemberDefinition calcDef = model.getMemberDefinition(mdxMeasure);
      if (calcDef == null) {
        mdxMeasure = createMeasureMember(measure, mdxMeasure, formatString);
        calcDef = model.getMemberDefinition(mdxMeasure);
      }
      calcDef.setSolveOrder(measure.getSolveOrder().intValue());
    }

    // The final name is recorded as the measure's formula and as a model measure, and aliased to
    // the format string so later lookups resolve it.
    model.putMeasureFormula(measure, mdxMeasure);
    model.addMeasure(mdxMeasure, measure);
    model.putAlias(mdxMeasure, formatString);
    return mdxMeasure;
  }


  private String buildMeasureExpression(Measure measure, boolean included) {

    String mdxMeasure;

    switch (measure.getMeasureTypeEnum()) {

      case VALUE:
        mdxMeasure = measure.getFormula();
        if (MdxBuilder2.isMeasureRef(mdxMeasure)) {
          mdxMeasure = createMeasureMember(measure, model.getMeasureMdx(mdxMeasure), null);
        }
        break;

      case EXPRESSION:
        String expression = "0";
        if (included) {
          expression = measure.getExpression();
          for (String ref : MdxBuilder2.extractMeasureRefs(expression)) {
            expression = expression.replace(ref, model.getMeasureMdx(ref));
          }
        }
        mdxMeasure = createMeasureMember(measure, expression, null);
        break;

      default:
        mdxMeasure = "0";
        break;
    }

    // the dependent placeholder measures should not be part of the models measure list
    model.putMeasureFormula(measure, mdxMeasure);
    return mdxMeasure;
  }


  /**
   * Defines a formatted calculated measure for the given measure.
   *
   * @param measure
   * @param formatString
   * @return
   */
  private String buildFormattedMeasure(String measure, String formatString) {

    // Creates a name of the form [Measures].[*FORMATTED_MEASURE_n] from the model's id counter;
    // e.g. n = 3 gives [Measures].[*FORMATTED_MEASURE_3].
    StringBuffer calcMeasure = new StringBuffer();
    calcMeasure.append("[Measures].[");
    calcMeasure.append("*FORMATTED_MEASURE_");
    calcMeasure.append(model.nextId());
    calcMeasure.append("]");

    String calculatedMeasureName = calcMeasure.toString();

    // add the assignment of the calculated property to the appropriate list of calchilds
    model.addMemberDefinition(calculatedMeasureName, measure, formatString, CalcMeasureOrder.MeasureKind.FORMATTED_MEASURE);

    return calculatedMeasureName;
  }


  /**
   * Creates a calculated measure with a name generated from the model. Its kind comes from
   * resolveMemberType: SCHEMA_MEASURE when subtotals use the formula, CONTEXTUAL_DERIVED_MEASURE
   * otherwise.
   */
  private String createMeasureMember(Measure measure, String expression, String formatString) {

    String memberName = MdxBuilder2.buildCalculatedMeasureName(model);
    MeasureKind type = resolveMemberType(measure);

    model.addMemberDefinition(memberName, expression, formatString, type);

    return memberName;
  }

  /**
   * Builds the trend measure. Each trend attribute of the measure tree is given its own
   * trend context member.
   * <p/>
   *
   * @param measure
   * @param formatString
   * @return
   */
  private String buildTrendMeasure(Measure measure, String formatString) {

    // A trend facet must be present with an amount set.
    TrendFacet facet = measure.getTrendFacet();
    assert facet.getAmount() != null;


    // call measure might just be a value measure
    String trendCall = measure.getFormula();
    if (MdxBuilder2.isMeasureRef(trendCall)) {
      trendCall = model.getMeasureMdx(trendCall);
    }

    String trendName = MdxBuilder2.buildCalculatedMeasureName(model);

    // The measure's id is expanded into tuples of measures and trend context members, and that
    // text becomes calculated member T.
    String trendMeasure = expandMeasureId(measure, model.getCurrentId(), formatString);
    model.addMemberDefinition(trendName.toString(), trendMeasure, formatString, CalcMeasureOrder.MeasureKind.SCHEMA_MEASURE);

    // VALUE, MOVING_AVG and MOVING_SUM trends return T directly; the moving variants already have
    // their Sum or Avg built into the context member.
    if (facet.getTrendTypeEnum() == TrendTypeEnum.VALUE || facet.getTrendTypeEnum() == TrendTypeEnum.MOVING_AVG
        || facet.getTrendTypeEnum() == TrendTypeEnum.MOVING_SUM) {
      return trendName.toString();
    }

    // DIFFERENCE defines "C - T" and PCT_CHANGE "(C - T)/T", where C is the current call measure.
    // For example, with C [Measures].[X] the percent change reads "([Measures].[X] - T)/T".
    StringBuffer expression = new StringBuffer();
    if (facet.getTrendTypeEnum() == TrendTypeEnum.DIFFERENCE) {
      expression.append(trendCall).append(" - ").append(trendName);

    } else if (facet.getTrendTypeEnum() == TrendTypeEnum.PCT_CHANGE) {
      expression.append("(").append(trendCall).append(" - ").append(trendName).append(")/").append(trendName);
    }

    String trendDiff = MdxBuilder2.buildCalculatedMeasureName(model);

    model.addMemberDefinition(trendDiff, expression.toString(), formatString, CalcMeasureOrder.MeasureKind.SCHEMA_MEASURE);

    return trendDiff;

  }

  /**
   * Subtotals computed with the formula make the member a schema measure; otherwise it is a
   * contextual derived measure.
   */
  private CalcMeasureOrder.MeasureKind resolveMemberType(Measure measure) {
    CalcMeasureOrder.MeasureKind type = MeasureKind.CONTEXTUAL_DERIVED_MEASURE;

    if (measure.isCalculateSubtotalsUsingFormula()) {
      type = MeasureKind.SCHEMA_MEASURE;
    }
    return type;
  }

  /**
   * Starts from the bare measure id and lets expandMeasureTree rewrite it in place. The
   * one-element array is a counter shared by the whole recursion, so each trend context member
   * gets a distinct numeric suffix.
   */
  private String expandMeasureId(Measure measure, String currentId, String formatString) {

    StringBuffer trendMeasure = new StringBuffer(measure.getId());
    expandMeasureTree(trendMeasure, measure, currentId, new int[]{0}, new ArrayList<TrendFacet>(), formatString);

    return trendMeasure.toString();
  }

  /**
   * Rewrites the first occurrence of the node's id in the buffer, choosing one of three cases. A
   * node that does not depend on a trend becomes a tuple of its MDX and a context member. A node
   * whose formula resolves to a non-calculated measure adds its own facet and becomes such a tuple
   * too. Any other node belongs to a subtree of trend measures and is expanded further.
   */
  private void expandMeasureTree(StringBuffer trendMeasure, Measure trendMeasureNode, String currentId,
                                 int[] countWrapper, List<TrendFacet> trendFacetList, String formatString) {
    MeasureDependencyGraph depGraph = new MeasureDependencyGraph(request);
    if(!depGraph.dependsOnTrend(trendMeasureNode)) {
      String measureId = trendMeasureNode.getId();
      replaceWithTrendContext(trendMeasure, trendMeasureNode, currentId, countWrapper, trendFacetList, formatString, model.getMeasureMdx(measureId));
      return;
    }

    String measureRef = trendMeasureNode.getFormula();
    if (measureRef != null && MdxBuilder2.isMeasureRef(measureRef)) {
      measureRef = model.getMeasureMdx(measureRef);
    }
    if (measureRef != null && !MdxBuilder2.isCalculatedMeasure(measureRef)) {
      trendFacetList.add(trendMeasureNode.getTrendFacet());
      replaceWithTrendContext(trendMeasure, trendMeasureNode, currentId, countWrapper, trendFacetList, formatString, measureRef);
      return;
    }

    // this subtree is comprised of other trend measures
    String measureId = trendMeasureNode.getId();
    // indexOf finds the first occurrence of the id text, and replace edits that span in place.
    int measureOffset = trendMeasure.indexOf(measureId);

    // replace the measureId with this trend measure's call
    TrendFacet trendFacet = trendMeasureNode.getTrendFacet();
    // A node with a trend facet is replaced by its formula, and only its first dependency is
    // followed. The facet list keeps growing along this chain, so the leaf context combines all
    // facets found on the way.
    if (trendFacet != null) {
      trendFacetList.add(trendFacet);
      String trendCall = trendMeasureNode.getFormula();
      trendMeasure.replace(measureOffset, measureOffset + measureId.length(), trendCall);


      // only expand the first dependency
      List<Measure> measureDependencies = depGraph.getDependencies(trendMeasureNode, false);
      trendMeasureNode = measureDependencies.get(0);
      expandMeasureTree(trendMeasure, trendMeasureNode, currentId, countWrapper, trendFacetList, formatString);

    } else { // no trend facet for this measure, wrap with parantheses

      // A node without a facet is replaced by its parenthesized expression, and each dependency is
      // expanded in turn.
      List<Measure> measureDependencies = depGraph.getDependencies(trendMeasureNode, false);
      StringBuffer parenBuffer = new StringBuffer("(");
      parenBuffer.append(trendMeasureNode.getExpression()).append(")");
      trendMeasure.replace(measureOffset, measureOffset + measureId.length(), parenBuffer.toString());

      for (Measure childMeasure : measureDependencies) {

        // Each child receives a copy of the facet list, so facets added in one branch do not leak
        // into its siblings.
        expandMeasureTree(trendMeasure, childMeasure, currentId, countWrapper,
                new ArrayList<TrendFacet>(trendFacetList), formatString);
        // Incrementing after each child gives sibling branches different context member names.
        countWrapper[0]++;
      }
    }
  }

  private void replaceWithTrendContext(StringBuffer trendMeasure, Measure trendMeasureNode, String currentId,
                                       int[] countWrapper, List<TrendFacet> trendFacetList, String formatString, String expression) {

    // The name is <context mdx>.[TrendContext_<currentId>_<count>]; e.g. currentId 7 and count 0
    // give ".[TrendContext_7_0]" after the prefix.
    StringBuffer memberName = new StringBuffer(reportContext.getMdx());
    memberName.append(".[TrendContext_");
    memberName.append(currentId);
    memberName.append("_");
    memberName.append(countWrapper[0]);
    memberName.append("]");

    String leafContext = buildTrendHierarchy(trendFacetList);

    // The context member's expression is the ParallelPeriod hierarchy built from the accumulated
    // facets, and it is registered as TREND_HANGER_MEMBER.
    model.addMemberDefinition(memberName.toString(), leafContext, formatString,
                    CalcMeasureOrder.MeasureKind.TREND_HANGER_MEMBER);

    // now replace the measure ref with the calc measure
    String measureId = trendMeasureNode.getId();
    int nodeOffset = trendMeasure.indexOf(measureId);

    // Only the first occurrence of the node id is replaced, by the tuple "(expression, context
    // member)".
    trendMeasure.replace(nodeOffset, nodeOffset + measureId.length(),
            "(" + expression + ", " + memberName + ")");

  }

  private String buildTrendHierarchy(List<TrendFacet> trendFacetList) {

    // Reads the first facet, so the list must not be empty. The lag is the amount for LAG and its
    // negation for any other direction, so amount 2 gives 2 or -2.
    TrendFacet trendFacet = trendFacetList.get(0);
    int lag = (trendFacet.getTrendDirectionEnum() == TrendDirectionEnum.LAG) ?
        trendFacet.getAmount().intValue() : -trendFacet.getAmount().intValue();
    String parentAttrFormula = trendFacet.getTrendAttributeFormula();
    String parentHierarchy = MdxBuilder2.getFirstBracketPart(parentAttrFormula);

    StringBuffer leafContext = new StringBuffer("ParallelPeriod(");
    // Produces ParallelPeriod(<attr>, <lag>, H.currentMember), where H is the first bracket part
    // of the attribute formula.
    leafContext.append(parentAttrFormula).append(", ").append(lag).append(", ").append(parentHierarchy).append(".currentMember").append(")");
    int numFacets = trendFacetList.size();
    // With several facets, the text becomes a parenthesized tuple. A later facet whose
    // H.currentMember text already appears replaces its last occurrence, together with the one
    // character before it, with a nested ParallelPeriod, so facets on the same hierarchy stack. A
    // facet on a new hierarchy is appended as another tuple element.
    if (numFacets > 1) {
      leafContext.insert(0, "(");
      for(int i=1; i<numFacets; ++i) {
        trendFacet = trendFacetList.get(i);
        lag = (trendFacet.getTrendDirectionEnum() == TrendDirectionEnum.LAG) ?
            trendFacet.getAmount().intValue() : -trendFacet.getAmount().intValue();
        String attrFormula = trendFacet.getTrendAttributeFormula();
        parentHierarchy = MdxBuilder2.getFirstBracketPart(attrFormula);

        String hierarchyCurrentMemberExpression = parentHierarchy + ".currentMember";
        int strIdx = leafContext.lastIndexOf(hierarchyCurrentMemberExpression);
        if(strIdx != -1) {
          StringBuffer childContext = new StringBuffer("ParallelPeriod(");
          childContext.append(attrFormula).append(", ").append(lag).append(", ").append(parentHierarchy).append(".currentMember").append(")");
          leafContext.replace(strIdx - 1, strIdx + hierarchyCurrentMemberExpression.length(), childContext.toString());
        } else {
          leafContext.append(", ");
          leafContext.append("ParallelPeriod(");
          leafContext.append(attrFormula).append(", ").append(lag).append(", ").append(parentHierarchy).append(".currentMember").append(")");
        }
      }
      leafContext.append(")");
    }

    // For moving trends, wrap the range from the previous member to the trend context in Sum or Avg

    TrendFacet movingFacet = trendFacetList.get(0);
    // Only the first facet decides the moving form: Sum or Avg over the range from
    // H.CurrentMember.PrevMember to the context built above.
    if (movingFacet.getTrendTypeEnum() == TrendTypeEnum.MOVING_SUM || movingFacet.getTrendTypeEnum() == TrendTypeEnum.MOVING_AVG) {
      StringBuffer leafContext1 = new StringBuffer();
      if (movingFacet.getTrendTypeEnum() == TrendTypeEnum.MOVING_SUM) {
        leafContext1.append("Sum(");
      } else {
        leafContext1.append("Avg(");
      }
      leafContext1.append(MdxBuilder2.getFirstBracketPart(movingFacet.getTrendAttributeFormula())).append(".CurrentMember.PrevMember : ").append(leafContext.toString()).append(")");
      leafContext = leafContext1;
    }

    return leafContext.toString();

  }


  private String buildSummaryMeasure(Measure measure, String formatString) {

    // Stays null for any type other than the four summary types; buildMeasureFormula only calls
    // this for those four.
    String measureName = null;
    SummaryFacet summaryFacet = measure.getSummaryFacet();

    if (measure.getMeasureTypeEnum() == MeasureTypeEnum.PCTOF ||
        measure.getMeasureTypeEnum() == MeasureTypeEnum.RSUM ||
        measure.getMeasureTypeEnum() == MeasureTypeEnum.RANK) {
      measureName = buildSummaryExpression(measure, formatString);

    } else if (measure.getMeasureTypeEnum() == MeasureTypeEnum.PCTRSUM) {

      // PCTRSUM first defines a running-sum helper with the same formula, summary direction, break
      // attribute and non-visual setting. The helper's name is stored through model.setTitle
      // before the percentage measure itself is built.
      Measure rankMeasure = new Measure();
      rankMeasure.setFormula(measure.getFormula());
      SummaryFacet rankFacet = new SummaryFacet();

      rankMeasure.setMeasureTypeEnum(MeasureTypeEnum.RSUM);
      rankFacet.setSummaryAcrossEnum(summaryFacet.getSummaryAcrossEnum());
      rankFacet.setUseNonVisualTotals(request.isUseNonVisualTotals());

      rankFacet.setBreakAttributeFormula(summaryFacet.getBreakAttributeFormula());
      rankMeasure.setSummaryFacet(rankFacet);

      String measureRef = buildSummaryExpression(rankMeasure, formatString);
      model.setTitle(measureRef);
      measureName = buildSummaryExpression(measure, formatString);
    }

    return measureName;
  }

  private String buildSummaryExpression(Measure measure, String formatString) {

    Placement defaultPosition = null;

    SummaryFacet facet = measure.getSummaryFacet();
    SummaryAcrossEnum summaryAcross = facet.getSummaryAcrossEnum();
    ReportDimensionSet axis = null;
    ReportLevel attr = null;

    // COLS summarizes along the row axis with default position COLUMN, and ROWS along the column
    // axis with ROW. LABEL looks up the break attribute on the row axis first and falls back to
    // the column axis. Any other direction leaves position and axis null, so the calculation is
    // applied to both axes.
    if (summaryAcross == SummaryAcrossEnum.COLS) {

      defaultPosition = Placement.COLUMN;
      axis = model.getRowAxis();

    } else if (summaryAcross == SummaryAcrossEnum.ROWS) {

      defaultPosition = Placement.ROW;
      axis = model.getColumnAxis();

    } else if (summaryAcross == SummaryAcrossEnum.LABEL) {

      attr = model.getRowAxis().getAttribute(facet.getBreakAttributeFormula());
      if (attr != null) {
        defaultPosition = Placement.COLUMN;
        axis = model.getRowAxis();
      } else {
        attr = model.getColumnAxis().getAttribute(facet.getBreakAttributeFormula());
        defaultPosition = Placement.ROW;
        axis = model.getColumnAxis();
      }
      assert (attr != null);
    }

    SummaryMeasureBase calc = null;

    MeasureTypeEnum measureType = measure.getMeasureTypeEnum();
    if (measureType == MeasureTypeEnum.PCTOF || measureType == MeasureTypeEnum.PCTRSUM) {

      // Percentage types use SummaryMeasure in EXISTS mode or when the attribute is not past the
      // trend index, and SummaryMeasureCalc otherwise.
      if (model.getTotalMode() == TotalMode.EXISTS || !model.isBeyondTrendIndex(axis, attr)) {
        calc = new SummaryMeasure(model, measure, attr, request.isUseNonVisualTotals());
      } else {
        calc = new SummaryMeasureCalc(model, measure, attr, request.isUseNonVisualTotals());
      }
    } else if (measureType == MeasureTypeEnum.RSUM) {
      calc = new RankedSummaryMeasure(model, measure, attr);

    } else if (measureType == MeasureTypeEnum.RANK) {
      calc = new RankSummaryMeasure(model, measure, attr);
    }

    // A null default position applies the calculation to the row axis and also to the column axis
    // when that axis exists.
    if (defaultPosition == Placement.COLUMN || defaultPosition == null) {
      calc.applyTo(model.getRowAxis());
    }
    if (model.getColumnAxis() != null && (defaultPosition == Placement.ROW || defaultPosition == null)) {
      calc.applyTo(model.getColumnAxis());
    }
    
    // A running sum moves the model's measures position to the default position, which is null
    // when no direction matched.
    if (measureType == MeasureTypeEnum.RSUM) {
      model.setMeasuresPosition(defaultPosition);
    }
    
    return calc.defineSummaryMeasure(formatString);
  }
  
  /**
   * Returns one of the four MDX sort flags. Parent-child levels get the hierarchy-preserving ASC
   * or DESC; other levels, and a null level, get BASC or BDESC, which break the hierarchy. Any
   * sort order other than DESC, including null, is ascending.
   */
  public String getSortDirection(ReportLevel level, SortOrderEnum sortOrderType) {

    boolean isPcDim = false;

    if (level != null) {
      isPcDim = areaManager.isParentChild(model.getContent(), model.getCube(), level.getName());
    }

    if (sortOrderType == SortOrderEnum.DESC) {
      return isPcDim ? "DESC" : "BDESC";
    } else {
      return isPcDim ? "ASC" : "BASC";
    }
  }

  /**
   * Check to set the non empty clauses
   */
  private void initFlags() {

    // A single extra statement combined with no visible measures turns non-empty handling off.
    boolean singleStatement = false;
    if (model.getExtraStatements().size() == 1) {
      singleStatement = true;
    }

    if (singleStatement && request.getVisibleMeasures().size() == 0) {
      useNonEmpty = false;
    }

    int axisMemberCount = model.getColumnMemberCount() + model.getRowMemberCount();

    MeasureDependencyGraph depGraph = new MeasureDependencyGraph(request);

    // Strict mode applies with a single statement, with a current measure plus more than one axis
    // member (e.g. one column and one row member), or when any measure uses a running or rank
    // calculation.
    if (singleStatement || (model.getCurrentMeasureId() != null && axisMemberCount > 1) || depGraph.hasRunningOrRank()) {
      nonEmptyStrict = true;
    }

    // The show empty cells option means we never use NonEmpty.
    if (request.isShowEmptyCells() == true) {
      useNonEmpty = false;
      nonEmptyStrict = false;
    }
  }
}
