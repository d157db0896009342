/*
 * Collects the state shared while one report's MDX query is generated: the three axes, the request
 * filters, named sets, calculated member definitions, measure formulas, aliases and a counter for
 * unique ids. Builders register pieces through the add and put methods. buildSetStatements and
 * buildMemberStatements later turn the collected sets and members into text, one statement per
 * entry, each followed by newline. The axes and the request must be set before the methods that
 * read them. getTotalMode and getTrendIndex compute their answers once and cache them in fields,
 * so later changes to the request or axes do not alter those cached answers.
 */
package com.calrodor.analyzer.report;

import static com.calrodor.analyzer.report.mdx.MdxBuilder.newline;
import static com.calrodor.analyzer.report.mdx.CalcMeasureOrder.kindOrder;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.report.ReportDimensionSet.Placement;
import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;
import com.calrodor.analyzer.report.mdx.CalcMeasureOrder.MeasureKind;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.schema.report.ReportFormatType;
import com.calrodor.analyzer.schema.report.ReportTypeEnum;
import com.calrodor.analyzer.schema.report.SortOrderEnum;
import com.calrodor.analyzer.schema.report.TrendFacet;
import com.calrodor.analyzer.service.AppContext;
import com.calrodor.analyzer.service.CVBaseAppContext;
import com.calrodor.analyzer.service.impl.AnalyzerMetadataBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mondrian.olap.Connection;

/*
 * Represents the state of MDX generation.
 */
public class ReportContext implements Serializable {
    private static final long serialVersionUID = 5292751923717187878L;
    /**
     * How totals are computed; decided on first use and cached in totalMode by getTotalMode.
     */
    public enum TotalMode {
        PUSH_DOWN,
        EXISTS;
    }

    private OlapConnection content;
    private ReportModel report;
    private Connection connection;
    private ReportDimensionSet rowAxis;
    private ReportDimensionSet columnAxis;
    private ReportDimensionSet slicerAxis;
    private ReportFilters request;
    private boolean showColumnGrandTotal;
    private boolean showRowGrandTotal;
    private boolean showSubTotals;
    /**
     * Source of ids for nextId; starts at 0 and only grows within one context.
     */
    private int idCounter = 0;
    /**
     * Named sets keyed by set name, each holding its member expression; the first registration of
     * a name wins.
     */
    private Map<String, String> dimensionSets = new HashMap<String, String>();
    /**
     * Calculated member definitions keyed by member name, kept until buildMemberStatements writes
     * them out.
     */
    private Map<String, CalculatedMemberDefinition> memberDefinitions = new HashMap<String, CalculatedMemberDefinition>();
    /**
     * Formula text per measure id, filled by putMeasureFormula and read by getMeasureMdx.
     */
    private Map<String, String> measureFormulas = new HashMap<String, String>();
    private List<String> rowNames = new ArrayList<String>();
    private List<String> columnNames = new ArrayList<String>();
    private List<String> slicerNames = new ArrayList<String>();
    private List<String> extraStatements = new ArrayList<String>();
    /**
     * Measures keyed by id; addMeasure refuses a second measure with the same id.
     */
    private Map<String, Measure> measures = new HashMap<String, Measure>();
    private Map<String, String> aliases = new HashMap<String, String>();
    private String title;
    private Placement measuresPosition = Placement.COLUMN;
    /**
     * Id of the sorted measure, set by addMeasure and used by getTotalMemberName and
     * getCurrentMeasure.
     */
    private String currentMeasureId;
    private TotalMode totalMode;
    /**
     * Cached results of getTrendIndex per axis: null means not yet computed, and -1 means the axis
     * has no trend attribute.
     */
    Integer rowTrendIndex = null;
    Integer columnTrendIndex = null;

    /**
     * Copies the three total flags from the report, then clears all of them for HTML chart
     * reports, so such charts never get totals whatever the report says.
     */
    public ReportContext(final OlapConnection content, final Connection connection, final ReportModel report) {
        this.content = content;
        this.report = report;
        this.connection = connection;
        showColumnGrandTotal = report.isShowColumnGrandTotal();
        showRowGrandTotal = report.isShowRowGrandTotal();
        showSubTotals = report.isShowSubTotals();

        if (report.getFormatType() == ReportFormatType.HTML && report.getReportTypeEnum()==ReportTypeEnum.CHART ) {
        	showSubTotals = false;
        	showColumnGrandTotal = false;
        	showRowGrandTotal = false;
        }
    }

    public ReportModel getReport() {
        return report;
    }

    public OlapConnection getContent() {
        return content;
    }

    public Connection getConnection() {
        return connection;
    }

    public String getCube() {
        return report.getCube();
    }

    public ReportDimensionSet getRowAxis() {
        return rowAxis;
    }

    public void setRowAxis(final ReportDimensionSet rowAxis) {
        this.rowAxis = rowAxis;
    }

    public ReportDimensionSet getColumnAxis() {
        return columnAxis;
    }

    public void setColumnAxis(final ReportDimensionSet columnAxis) {
        this.columnAxis = columnAxis;
    }

    public ReportDimensionSet getSlicerAxis() {
        return slicerAxis;
    }

    public void setSlicerAxis(final ReportDimensionSet slicerAxis) {
        this.slicerAxis = slicerAxis;
    }

    public ReportFilters getRequest() {
        return request;
    }

    public void setRequest(final ReportFilters request) {
        this.request = request;
    }

    public boolean isShowColumnGrandTotal() {
        return showColumnGrandTotal;
    }

    public boolean isShowRowGrandTotal() {
        return showRowGrandTotal;
    }

    public boolean isShowSubTotals() {
        return showSubTotals;
    }

    /**
     * Needs setRequest to have been called first; only a measure filter counts as a flag here.
     */
    public boolean hasRequestFlag() {
        if (request.hasMeasureFilter()) {
            return true;
        }

        return false;
    }

    /**
     * Rows and columns count only their non-measure dimensions, while the slicer counts all of its
     * dimensions, and a missing axis adds nothing. Example: 2 row dimensions plus Measures, 1
     * column dimension and 1 slicer dimension give 2 + 1 + 1 = 4.
     */
    public int getTotalMemberCount() {
        int n = 0;
        if (rowAxis != null) {
            n += rowAxis.getNonMeasureCount();
        }
        if (columnAxis != null) {
            n += columnAxis.getNonMeasureCount();
        }
        if (slicerAxis != null) {
            n += slicerAxis.getDimensionCount();
        }

        return n;
    }

    /**
     * Number of displayed attributes on the column axis; 0 when there is no axis or no attribute
     * list.
     */
    public int getColumnMemberCount() {
        int n = 0;
        if (columnAxis != null && columnAxis.getDisplayedAttributes() != null) {
            n = columnAxis.getDisplayedAttributes().size();
        }

        return n;
    }

    /**
     * Same count for the row axis, with the same 0 fallback.
     */
    public int getRowMemberCount() {
        int n = 0;
        if (rowAxis != null && rowAxis.getDisplayedAttributes() != null) {
            n = rowAxis.getDisplayedAttributes().size();
        }

        return n;
    }

    /**
     * A measure with any sort order other than NONE becomes the current measure. Because
     * setCurrentMeasureId asserts that none was set before, a second sorted measure fails when
     * assertions are enabled.
     */
    public void addMeasure(final String id, final Measure m) {
    	if (m.getSortOrderEnum() != SortOrderEnum.NONE) {
    		setCurrentMeasureId(id);
    	}

        if (measures.containsKey(id)) {
            throw new IllegalStateException("A measure may not be added more than once to a report.");
        }

        measures.put(id, m);
    }

    /**
     * Returns the id that the next nextId call will hand out, without using it up.
     */
    public String getCurrentId() {
        return String.valueOf(idCounter);
    }

    /**
     * Post-increment, so the first call returns "0" and the next "1", giving each call a distinct
     * id.
     */
    public String nextId() {
        return String.valueOf(idCounter++);
    }

    /**
     * Names are kept in call order, in a separate list per placement; any other placement hits the
     * assert and is otherwise dropped.
     */
    public void addAxisMember(final String name, final Placement placement) {
        switch (placement) {
            case ROW:
                rowNames.add(name);
                break;
            case COLUMN:
                columnNames.add(name);
                break;
            case SLICER:
                slicerNames.add(name);
                break;
            default:
                assert(false);
                break;
        }
    }

    public void addExtraStatement(final String statement) {
        extraStatements.add(statement);
    }

    public List<String> getExtraStatements() {
        return extraStatements;
    }

    /**
     * A repeated name keeps its first members string. With assertions enabled, a different string
     * for the same name fails the assert.
     */
    public void addDimensionSet(final String name, final String members) {
        if (dimensionSets.containsKey(name)) {
            assert(dimensionSets.get(name).equals(members));
            return;
        }

        dimensionSets.put(name, members);
    }

    /**
     * Removes from dimensionSets the sets that the row and column dimensions do not need, then
     * writes one Set statement per remaining entry. The removal changes the map, so a second call
     * works on the reduced map. A row axis is required. Statements come in HashMap iteration
     * order, which is not defined.
     */
    public String buildSetStatements() {
        // For each row and column dimension, drop the members set unless the dimension is suppressed,
        // and drop the non-empty set unless it suppresses empty members.

        List<ReportDimension> dims = new ArrayList<ReportDimension>(rowAxis.getDimensions());
        if (columnAxis != null) {
            dims.addAll(columnAxis.getDimensions());
        }

        for (ReportDimension dim : dims) {
            if (!dim.isSuppressed()) {
                String setName = com.calrodor.analyzer.report.mdx.MdxBuilder2.buildMembersSetName(dim, false);
                dimensionSets.remove(setName);
            }
            if (!dim.isSuppressEmpty()) {
                String setName = com.calrodor.analyzer.report.mdx.MdxBuilder2.buildMembersSetName(dim, true);
                dimensionSets.remove(setName);
            }
        }

        String stmts = "";
        for (String key : dimensionSets.keySet()) {
            // The members text is wrapped in single quotes, so any quotes inside it are escaped
            // first.
            stmts += "Set " + key + " as '" + com.calrodor.analyzer.report.mdx.MdxBuilder2.escapeQuotes(dimensionSets.get(key)) + "'" + newline;
        }

        return stmts;
    }

    /**
     * A duplicate name is ignored and the first definition is kept; the priority comes from the
     * order of the measure kind.
     */
    public void addMemberDefinition(final String name, final String fmla, final String dimensionName, final MeasureKind kind) {

        if (memberDefinitions.containsKey(name)) {
            return;
        }

        int priority = kindOrder(kind);
        CalculatedMemberDefinition def = new CalculatedMemberDefinition(fmla, dimensionName, priority);
        memberDefinitions.put(name, def);
    }

    /**
     * Works like the four-argument form but lowers the priority by methodBase, e.g. a kind order
     * of 10 with methodBase 3 gives priority 7. The definition is built before the duplicate check
     * so the assert can compare it with the stored one; either way, the first definition stays.
     */
    public void addMemberDefinition(final String name, final String formula, final String dimensionName, final MeasureKind kind,
                                     final int methodBase) {
        int priority = kindOrder(kind);
        CalculatedMemberDefinition def = new CalculatedMemberDefinition(formula, dimensionName, priority - methodBase);

        if (memberDefinitions.containsKey(name)) {
            assert(memberDefinitions.get(name).equals(def));
            return;
        }

        memberDefinitions.put(name, def);
    }

    public CalculatedMemberDefinition getMemberDefinition(String name) {
        return memberDefinitions.get(name);
    }

    /**
     * Writes one Member line per definition, using the definition's string form as the body; the
     * order follows HashMap iteration.
     */
    public String buildMemberStatements() {
        StringBuffer buf = new StringBuffer();
        for (String key : memberDefinitions.keySet()) {
            buf.append("Member ").append(key).append(" as ");
            buf.append(memberDefinitions.get(key));
            buf.append(newline);
        }

        return buf.toString();
    }

    public List<String> getRowNames() {
        return rowNames;
    }

    public List<String> getSlicerNames() {
        assert(false);
        return slicerNames;
    }

    public List<String> getColumnNames() {
        return columnNames;
    }

    public Map<String, Measure> getMeasures() {
        return measures;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public Placement getMeasuresPosition() {
        return measuresPosition;
    }

    public void setMeasuresPosition(final Placement measuresPosition) {
        this.measuresPosition = measuresPosition;
    }

    /**
     * Throws when no formula was ever stored for the id; a formula stored as null is returned as
     * null.
     */
    public String getMeasureMdx(final String id) {
        if (!measureFormulas.containsKey(id)) {
            throw new IllegalStateException("An MDX generation error occurred while resolving a measure reference with ID: " + id);
        }

        return measureFormulas.get(id);
    }

    /**
     * A later call for the same measure id replaces the earlier formula.
     */
    public void putMeasureFormula(final Measure measure, final String fmla) {
        measureFormulas.put(measure.getId(), fmla);
    }

    public void putAlias(final String key, final String alias) {
        aliases.put(key, alias);
    }

    public String getAlias(final String key) {
        return aliases.get(key);
    }

    public String getCurrentMeasureId() {
        return currentMeasureId;
    }

    public Measure getCurrentMeasure() {
    	return this.measures.get(currentMeasureId);
    }

    /**
     * With assertions enabled, the current measure can be set only once per context.
     */
    public void setCurrentMeasureId(final String id) {
        assert(currentMeasureId == null);
        currentMeasureId = id;
    }

    public AggregateType resolveAggregation(final String id) {
        return getReport().getMeasureAggregation(id);
    }

    /**
     * A measure reference is replaced by the formula stored for it, and the method throws when
     * none is stored or the stored value is null. Any other text is returned unchanged.
     */
    public String resolveMeasureReference(final String formula) {
        String ret;
        if (com.calrodor.analyzer.report.mdx.MdxBuilder2.isMeasureRef(formula)) {
            ret = getMeasureMdx(formula);
            if (ret == null) {
                throw new IllegalStateException("Unable to resolve measure reference: " + formula);
            }
        } else {
            ret = formula;
        }

        return ret;
    }

    /**
     * Searches the row axis, then the column axis, then the slicer only when searchSlicer is true,
     * and returns the first dimension with that name or null. A row axis is required.
     */
    public ReportDimension findDimension(final String coloring, final boolean searchSlicer) {
        ReportDimension dim;
        dim = rowAxis.getDimension(coloring);
        if (dim != null) {
            return dim;
        }

        if (columnAxis != null) {
            dim = columnAxis.getDimension(coloring);
            if (dim != null) {
                return dim;
            }
        }

        if (searchSlicer && slicerAxis != null) {
        	dim = slicerAxis.getDimension(coloring);
        	if (dim != null) {
        		return dim;
        	}
        }

        return null;
    }

    /**
     * The first bracketed part of the member name picks the dimension, which is looked up on the
     * row, then column, then slicer axis. The full name is then looked up among that dimension's
     * levels. Returns null when the found dimension has no such level.
     */
    public ReportLevel resolveMember(final String name) {
        String h = com.calrodor.analyzer.report.mdx.MdxBuilder2.getFirstBracketPart(name);
        ReportDimension dim = rowAxis.getDimension(h);
        if (dim == null && columnAxis != null) {
            dim = columnAxis.getDimension(h);
        }
        if (dim == null) {
        	dim = slicerAxis.getDimension(h);
        }
        if (dim != null) {
            return dim.getMember(name);
        }

        return null;
    }

    /**
     * Computed on the first call and then cached, so the request, the report's measures and the
     * application property are read only once.
     */
    public TotalMode getTotalMode() {
        if (totalMode != null) {
            return totalMode;
        }

        // A measure filter, a calculated measure, a selection predicate or the pushdown-disabled
        // property force EXISTS totals; otherwise totals are pushed down.
        if (request.hasMeasureFilter()) {
            totalMode = TotalMode.EXISTS;
        }

        // Used to tell whether a VALUE measure's formula names a calculated member of the cube.
        final AnalyzerMetadataBuilder helpGenerator = request.getAreaManager().getHelpGenerator(content);

        // Any EXPRESSION measure, or any VALUE measure backed by a calculated member, forces
        // EXISTS; the loop stops at the first one found.
        for (Measure m : report.getMeasureList()) {
            if (m.getMeasureTypeEnum() == MeasureTypeEnum.EXPRESSION
                    || (m.getMeasureTypeEnum() == MeasureTypeEnum.VALUE && helpGenerator.isCalculatedMember(report.getCube(), m.getFormula()))) {
                totalMode = TotalMode.EXISTS;
                break;
            }
        }

        if (request.getSelectionPredicate() != null) {
            totalMode = TotalMode.EXISTS;
        }

        final AppContext appContext = CVBaseAppContext.getInstance();
        if (appContext.getBooleanProperty("report.mdx.total.pushdown.disabled", false) == true) {
        	totalMode = TotalMode.EXISTS;
        }

        if (totalMode == null) {
            totalMode = TotalMode.PUSH_DOWN;
        }

        return totalMode;
    }

    /**
     * Builds the total member name for the first non-measure row dimension, using the current
     * measure's first aggregation type, or AGG when it has none. Returns null when every row
     * dimension is the measures dimension. A current measure must have been set.
     */
    public String getTotalMemberName() {
        assert (currentMeasureId != null);

        ReportDimension rowDim = null;
        for (ReportDimension dim : rowAxis.getDimensions()) {
            if (!dim.isMeasures()) {
                rowDim = dim;
                break;
            }
        }
        if (rowDim == null) {
            return null;
        }

        List<?> aggregations = ReportModel.getAggregationTypes(measures.get(currentMeasureId));
        AggregateType aggregation = aggregations.size() == 0 ? AggregateType.AGG
                : (AggregateType) aggregations.get(0);
        return com.calrodor.analyzer.report.mdx.MdxBuilder2.buildQualifiedTotalMember(rowDim.getName(), false, aggregation);
    }

    /**
     * Returns the index, among the axis's displayed attributes, of the last attribute whose
     * dimension is the trend dimension of some visible measure, or -1 when there is none. Example:
     * displayed attributes at 0, 1 and 2, with trend dimensions matching those at 0 and 1, give 1.
     * The result is cached per placement.
     */
    private int getTrendIndex(final ReportDimensionSet axis) {
        if (axis == null) {
            return -1;
        }
        Placement position = axis.getPlacement();
        if (position == Placement.ROW && rowTrendIndex != null) {
            return rowTrendIndex;
        }

        if (position == Placement.COLUMN && columnTrendIndex != null) {
            return columnTrendIndex;
        }
        List<Measure> measures = report.getVisibleMeasures();
        Set<ReportDimension> dims = new HashSet<ReportDimension>();
        for (Measure m : measures) {
            TrendFacet facet = m.getTrendFacet();
            if (facet != null) {
                String trendAttribute = facet.getTrendAttributeFormula();
                String hier = com.calrodor.analyzer.report.mdx.MdxBuilder2.getFirstBracketPart(trendAttribute);
                // Trend dimensions are looked up on the row and column axes only, never on the
                // slicer.
                dims.add(findDimension(hier, false));
            }
        }

        List<ReportLevel> attrs = axis.getDisplayedAttributes();
        int n = -1;
        // Keeps the largest matching index, because n is replaced only when i is bigger.
        for (int i = 0; i < attrs.size(); i++) {
            ReportLevel level = attrs.get(i);
            ReportDimension dim = level.getHierarchy();
            if (dims.contains(dim) && i > n) {
                n = i;
            }
        }

        if (position == Placement.ROW) {
            rowTrendIndex = n;
            return rowTrendIndex;
        }
        columnTrendIndex = n;
        return columnTrendIndex;
    }

    /**
     * Determines whether the given level lies at or after the last attribute
     * of its axis that a trend measure refers to. Without a level, tells
     * whether the axis (or, without an axis, both row and column axes) has
     * no such attribute.
     *
     * @param axis the axis, may be null when level is null
     * @param level the level, or null
     * @return boolean
     */
    public boolean isBeyondTrendIndex(final ReportDimensionSet axis, final ReportLevel level) {
        boolean b = false;
        if (level == null) {
            if (axis == null) {
                if (getTrendIndex(columnAxis) < 0 && getTrendIndex(rowAxis) < 0) {
                    b = true;
                }
            } else {
                if (getTrendIndex(axis) < 0) {
                    b = true;
                }
            }
        } else {
            // The level must be displayed on the axis. When the trend index is -1, every displayed
            // level counts as beyond it. Example: a level at index 2 with trend index 1 gives
            // true.
            int n = axis.getDisplayedAttributes().indexOf(level);
            assert(n >= 0);
            if (n >= getTrendIndex(axis)) {
                b = true;
            }
        }

        return b;
    }

}
