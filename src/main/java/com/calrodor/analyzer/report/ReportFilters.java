/*
 * Turns a report model's filters and selections into the structures the query side reads: one
 * dimension zone per filtered dimension, a predicate tree per zone, one merged selection
 * predicate, and at most one conditions filter and one top/bottom filter. All of the work happens
 * in the constructor, which takes each filter in order, registers its level in a zone, then adds
 * its predicates and its measure filter, and finally processes the selection list. A dimension
 * that the report context does not have gets a placeholder zone. Include and exclude predicates
 * are folded pairwise into ElementPair, CompositeLevelVisitor and ElementWrapper nodes, and the
 * getters expose the results.
 */
package com.calrodor.analyzer.report;

import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Condition;
import com.calrodor.analyzer.schema.report.Filter;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.schema.report.Member;
import com.calrodor.analyzer.schema.report.Predicate;
import com.calrodor.analyzer.schema.report.PredicateOperatorEnum;
import com.calrodor.analyzer.schema.report.SelectionItem;
import com.calrodor.analyzer.schema.report.SelectionMember;
import com.calrodor.analyzer.schema.report.SelectionOpEnum;
import com.calrodor.analyzer.schema.report.TopBottom;
import com.calrodor.analyzer.service.ReportService;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.util.ClientRequestIdResolver;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mondrian.olap.Cube;

public class ReportFilters implements Serializable {

    private static final long serialVersionUID = -7288553919266148199L;
    /**
     * Collaborators stored by the constructor; areaManager, cube and reportContext are used again
     * by addPredicates and applySelections to look up attribute help.
     */
    ReportService service;
    QueryRequest reportContext;
    AnalysisAreaManager areaManager;
    Cube cube;
    /**
     * a zone for each filter that is relevant to the cube
     */
    Map<String, ReportDimension> zonesByName = new HashMap<String, ReportDimension>();
    /**
     * Placeholder zones for dimensions the report context lacks, kept only when they received
     * predicates, so that a later filter on the same dimension adds to the same zone.
     */
    Map<String, ReportDimension> sharedZones = new HashMap<String, ReportDimension>();
    /**
     * Keyed by inputReportLevel.getName() of each filtered level, so getFilter must be given that
     * level name.
     */
    Map<String, Filter> filtersByName = new HashMap<String, Filter>();
    /**
     * Set only by applyMeasureFilter; a non-null value is what hasMeasureFilter reports as a
     * measure filter being present.
     */
    String measureZoneName;
    private ReportDimension measureZone;
    private ReportLevel measureAttribute;
    /**
     * ROW or COLUMN, depending on which axis holds an attribute of the filtered dimension; it is
     * set only when the filter has conditions.
     */
    private ReportDimensionSet.Placement zoneType;
    /**
     * At most one top/bottom and one conditions list across all filters; a second of either kind
     * makes applyMeasureFilter throw IllegalStateException.
     */
    private TopBottom topBottom;
    private List<Condition> conditions;
    // Merge all selections into one predicate.
    private LevelVisitor selectionPredicate;
    /**
     * One predicate tree per zone name; a later filter on the same zone is chained after the
     * earlier tree with CompositeLevelVisitor.
     */
    Map<String, LevelVisitor> predicatesByZone = new HashMap<String, LevelVisitor>();

    /**
     * Returns null for a zone that has no predicates.
     */
    public LevelVisitor getPredicate(String zone) {
        return predicatesByZone.get(zone);
    }

    /**
     * Becomes true once a top/bottom or a condition refers to a measure of EXPRESSION type, and is
     * never reset.
     */
    private boolean measureExpression = false;

    /**
     * reportContext is the QueryRequest that supplies the OLAP source, while context is the
     * ReportContext used to look up dimensions; the loop order matters because shared zones and
     * predicate chains build on earlier filters.
     */
    ReportFilters(ReportContext context, ReportService service, AnalysisAreaManager areaManager, Cube cube,
            QueryRequest reportContext,
            ReportModel model) {
        this.areaManager = areaManager;
        this.cube = cube;
        this.service = service;
        this.reportContext = reportContext;
        for (Filter filter : model.getFilters()) {
            // A filter with no top/bottom, no predicates and no conditions adds nothing, not even
            // a zone entry.
            if (isIgnorable(filter)) {
                continue;
            }
            String filterLevelName = filter.getFormula();
            mondrian.olap.Level level = areaManager.getHierarchyLevel(cube, filterLevelName);
            boolean shared = false;
            // The zone name is the first bracketed part of the filter formula as MdxBuilder2
            // extracts it, and it is the key for zonesByName, sharedZones and predicatesByZone.
            String name = MdxBuilder2.getFirstBracketPart(filterLevelName);
            ReportDimension zone = context.findDimension(name, false);
            // The report context has no such dimension: reuse a shared zone made by an earlier
            // filter, or else create one with no dimension set and the level's all-member name.
            if (zone == null) {
                shared = true;
                // might be shared, check among other custom zones for this report
                zone = sharedZones.get(name);
                // is shared so we need a placeholder member
                if (zone == null) {
                    String allMemberName = AnalysisAreaManager.getAllMemberName(level);
                    zone = new ReportDimension(null, name, allMemberName);

                }
            }
            // Reuses the level if an earlier filter on it already added it; otherwise adds a
            // hidden level so the filter can apply without the level being shown.
            ReportLevel inputReportLevel = zone.getMember(filterLevelName);
            // filter may have been added by another filter on the same level
            if (inputReportLevel == null) {
                inputReportLevel = new ReportLevel(filterLevelName, zone, level);
                inputReportLevel.setVisible(false);
                zone.addMember(inputReportLevel, false);
            }
            /**
             * There may be a predicate for this filter. That will determine whether to
             * enable the zone or not.
             */
            List<Predicate> predicateList = ReportModel.getPredicates(filter);
            // Every filter that is kept registers its zone here; a second filter on the same name
            // replaces the entry, which matters only when a fresh placeholder zone was created for
            // it.
            zonesByName.put(name, zone);
            inputReportLevel.setShowTotals(true);
            filtersByName.put(inputReportLevel.getName(), filter);
            addPredicates(predicateList, zone, inputReportLevel);
            if (predicateList.size() > 0) {
                // Any zone that receives predicates is switched off with setEnabled(false), and
                // this applies to zones taken from the report context as well.
                zone.setEnabled(false);
                // Only shared zones with predicates are remembered, so a placeholder made for a
                // filter that has only conditions or a top/bottom is not reused by a later filter
                // on the same dimension.
                if (shared) {
                    sharedZones.put(name, zone);
                }
            }
            // Called for every filter that is kept; it returns at once when the filter has neither
            // conditions nor a top/bottom.
            applyMeasureFilter(model, filter, zone, inputReportLevel);

        }
        // Selections are processed once, after all filters, and go into selectionPredicate rather
        // than predicatesByZone.
        applySelections(context, model.getSelectionFilterList());
    }

    /**
     * True only when all three parts are absent; for example a filter holding just a top/bottom is
     * kept.
     */
    private boolean isIgnorable(Filter filter) {
        if (filter.getTopBottom() == null
                && ReportModel.getPredicates(filter).isEmpty()
                && ReportModel.getConditions(filter).isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Maps each predicate's operator to a LevelVisitor type: NOT_EQUAL and NOT_CONTAIN go to the
     * exclude list, the other listed operators to the include list, and an operator that matches
     * no branch is dropped.
     */
    private void addPredicates(List<Predicate> predicateList, ReportDimension inputReportDimension,
            ReportLevel inputReportLevel) {
        LevelVisitor include;
        if (predicateList.isEmpty()) {
            return;
        }

        List<LevelVisitor> includeList = new LinkedList<LevelVisitor>();
        List<LevelVisitor> excludeList = new LinkedList<LevelVisitor>();

        for (Predicate predicate : predicateList) {
            // Attribute help is resolved from the query's OLAP source, the cube's plain name and
            // the level name; ContainsPredicate and CountElement are built without it.
            AttributeHelp attributeHelp = areaManager.getAttributeHelp(reportContext.getOlapSource(),
                    ClientRequestIdResolver.toPlainName(cube.getUniqueName()),
                    inputReportLevel.getName());

            if (predicate.getOperatorEnum() == PredicateOperatorEnum.EQUAL) {
                includeList.add(new MemberPredicate(inputReportLevel, true, predicate.getMember(), attributeHelp));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.NOT_EQUAL) {
                excludeList.add(new MemberPredicate(inputReportLevel, false, predicate.getMember(), attributeHelp));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.CONTAIN) {
                includeList.add(new ContainsPredicate(inputReportLevel, true, predicate.getContainsExpression()));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.NOT_CONTAIN) {
                excludeList.add(new ContainsPredicate(inputReportLevel, false, predicate.getContainsExpression()));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.BETWEEN) {
                includeList.add(new BetweenFilter(inputReportLevel, predicate.getMember(), attributeHelp));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.BEFORE) {
                includeList.add(new AfterFilter(inputReportLevel, predicate.getMember(), attributeHelp));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.AFTER) {
                includeList.add(new AfterPredicate(inputReportLevel, predicate.getMember(), attributeHelp));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.TIME_AGO) {
                includeList.add(new TimeAgoPredicate(inputReportLevel, true, predicate.getMember(), attributeHelp));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.TIME_AHEAD) {
                includeList.add(new RelativeTimeFilter(inputReportLevel, true, predicate.getMember(), attributeHelp));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.TIME_RANGE_NEXT) {
                includeList.add(new TimeRangeNextPredicate(inputReportLevel, true, predicate.getMember(), attributeHelp));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.TIME_RANGE_PREV) {
                includeList.add(new TimeAgoFilter(inputReportLevel, true, predicate.getMember(), attributeHelp));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.TIME_YAGO) {
                includeList.add(new TimeAgoPredicate2(inputReportLevel, true, predicate.getMember(), attributeHelp));
            } else if (predicate.getOperatorEnum() == PredicateOperatorEnum.TOP_COUNT) {
                // The count is unboxed, so a predicate with a null count throws
                // NullPointerException here.
                includeList.add(new CountElement(inputReportLevel, (predicate.getCount()).intValue()));
            }
        }

        // Called with false, so the exclude side is not wrapped in ElementWrapper; if every
        // operator was unmatched the result is null.
        include = combineIncludeExclude(includeList, excludeList, false);

        LevelVisitor newPred = include;

        // A second filter on the same zone is chained after the first, so filters A then B give
        // Composite(A, B).
        LevelVisitor oldPred = predicatesByZone.get(inputReportDimension.getName());
        if (oldPred != null) {
            newPred = new CompositeLevelVisitor(oldPred, newPred);
        }
        predicatesByZone.put(inputReportDimension.getName(), newPred);

    }

    /**
     * Left-folds the collection into nested pairs, so [p1, p2, p3] gives Pair(Pair(p1, p2), p3),
     * where Pair is CompositeLevelVisitor or ElementPair according to the flag. A single element
     * comes back unchanged and an empty collection gives null.
     */
    private LevelVisitor combinePredicates(Collection<LevelVisitor> includeList, boolean useCompositePredicates) {

        LevelVisitor include = null;

        for (LevelVisitor predicate : includeList) {
            if (include != null) {
                if (useCompositePredicates) {
                    include = new CompositeLevelVisitor(include, predicate);
                } else {
                    include = new ElementPair(include, predicate);
                }
            } else {
                include = predicate;
            }
        }

        return include;
    }

    /**
     * Folds each list with ElementPair and joins the two results as Composite(include, exclude);
     * when only one side exists that side is returned, and when neither does, null. The flag only
     * decides whether the exclude side is wrapped in ElementWrapper.
     */
    private LevelVisitor combineIncludeExclude(Collection<LevelVisitor> includeList, Collection<LevelVisitor> excludeList,
            boolean useCompositePredicates) {

        LevelVisitor include = combinePredicates(includeList, false);
        LevelVisitor exclude = combinePredicates(excludeList, false);

        if (exclude != null && useCompositePredicates) {
            exclude = new ElementWrapper(exclude);
        }

        LevelVisitor result = null;

        if (include != null && exclude != null) {
            result = new CompositeLevelVisitor(include, exclude);
        } else if (include != null) {
            result = include;
        } else if (exclude != null) {
            result = exclude;
        }

        return result;
    }

    /**
     * Records the measure part of one filter: the level and its zone, the top/bottom and the
     * conditions, and then checks that the filtered dimension is on the row or column axis.
     * Uniqueness across filters is enforced through the conditions and topBottom fields, which
     * persist between calls.
     */
    private void applyMeasureFilter(ReportModel model, Filter filter,
            ReportDimension inputReportDimension, ReportLevel inputReportLevel) {

        List<Condition> conditionList = ReportModel.getConditions(filter);

        if (conditionList.size() != 0 || filter.getTopBottom() != null) {
            if (conditionList.size() != 0 && this.conditions != null) {
                throw new IllegalStateException("A report may contain only one conditions measure filter.");
            }
            if (filter.getTopBottom() != null && this.topBottom != null) {
                throw new IllegalStateException("A report may contain only one top/bottom measure filter.");
            }
            // Each filter with a measure part overwrites these three fields; for example, one
            // filter with conditions and a later one with a top/bottom leave the zone and level of
            // the later filter.
            this.measureZone = inputReportLevel.getHierarchy();
            this.measureZoneName = inputReportDimension.getName();
            this.measureAttribute = inputReportLevel;
            if (filter.getTopBottom() != null) {
                this.topBottom = filter.getTopBottom();
                // measureExpression becomes true if the top/bottom refers to an expression
                // measure, with or without conditions.
                Measure m = model.findMeasureById(this.topBottom.getFormula());
                if (m != null && m.getMeasureTypeEnum() == MeasureTypeEnum.EXPRESSION) {
                    this.measureExpression = true;
                }
            }
        }

        // A filter with only a top/bottom stops here, so zoneType stays unset and the axis check
        // is skipped for it.
        if (conditionList.size() == 0) {
            return;
        }

        this.conditions = conditionList;

        boolean foundFilterLevel = false;
        List<Attribute> attributeList = model.getColumnAttributeList();

        // Columns are searched before rows, so a dimension present on both axes is recorded as
        // COLUMN.
        for (Attribute col : attributeList) {
            String zoneName = MdxBuilder2.getFirstBracketPart(col.getFormula());
            if (zoneName.equals(this.measureZoneName)) {
                foundFilterLevel = true;
                this.zoneType = ReportDimensionSet.Placement.COLUMN;
                break;
            }
        }
        if (!foundFilterLevel) {
            attributeList = model.getRowAttributeList();
            for (Attribute row : attributeList) {
                String zoneName = MdxBuilder2.getFirstBracketPart(row.getFormula());
                if (zoneName.equals(this.measureZoneName)) {
                    foundFilterLevel = true;
                    this.zoneType = ReportDimensionSet.Placement.ROW;
                    break;
                }
            }
        }
        // Conditions on a dimension that is in neither the column nor the row attributes are
        // rejected with the measure level's name in the message.
        if (!foundFilterLevel) {
            throw new IllegalStateException("Measure filters can only be defined on row or column zone attributes: "
                    + this.measureAttribute.getName());
        }

        // measureExpression also becomes true if any condition refers to an expression measure.
        // Ids that match no measure are ignored.
        if (this.conditions != null) {
            for (Condition c : conditions) {
                Measure m = model.findMeasureById(c.getFormula());
                if (m != null && m.getMeasureTypeEnum() == MeasureTypeEnum.EXPRESSION) {
                    this.measureExpression = true;
                    break;
                }
            }
        }
    }

    /**
     * Builds one predicate from the selection list. SELECT items are skipped; for each other item
     * it keeps, per zone, an equal MemberPredicate on the deepest selected level, joins the zones
     * with CompositeLevelVisitor, and files the result as include or exclude according to the op.
     */
    private void applySelections(ReportContext context, List<SelectionItem> selectionList) {

        List<LevelVisitor> includeList = new LinkedList<LevelVisitor>();
        List<LevelVisitor> excludeList = new LinkedList<LevelVisitor>();

        for (SelectionItem selection : selectionList) {
            if (selection.getOp() == SelectionOpEnum.SELECT) {
                continue;
            }

            Map<String, LevelVisitor> map = new HashMap<String, LevelVisitor>();
            for (SelectionMember selected : selection.getSelectionMember()) {

                AttributeHelp attributeHelp = areaManager.getAttributeHelp(reportContext.getOlapSource(),
                        ClientRequestIdResolver.toPlainName(cube.getUniqueName()),
                        selected.getFormula());

                // A selected member whose dimension or level is not in the report context is
                // skipped without notice.
                ReportDimension zone = context.findDimension(
                        MdxBuilder2.getFirstBracketPart(selected.getFormula()), false);
                if (zone == null) {

                    continue;
                }
                ReportLevel attr = zone.getMember(selected.getFormula());
                if (attr == null) {
                    continue;
                }

                // The cast holds because this map only ever receives MemberPredicate values.
                MemberPredicate oldSelection = (MemberPredicate) map.get(zone.getName());
                // when computing selection preds we keep the deepest selection for each zone
                if (oldSelection != null) {
                    // A member on a lower column index than the stored one is skipped, while an
                    // equal index replaces it, so the last one wins; for example, indexes 2 then 1
                    // keep the member at 2.
                    if (attr.getColumnIndex() < (oldSelection.getAttribute().getColumnIndex())) {
                        continue;
                    }
                }

                Member selectedMember = new Member();
                selectedMember.setFormula(selected.getMember());
                MemberPredicate mp = new MemberPredicate(attr, true, Arrays.asList(selectedMember), attributeHelp);
                map.put(zone.getName(), mp);
            }

            // The zones are joined in HashMap iteration order, not in the order of the selection
            // members.
            LevelVisitor predicate = combinePredicates(map.values(), true);
            if (predicate == null) {
                continue;
            }

            // Every op other than SELECT and INCLUDE goes to the exclude list.
            if (selection.getOp() == SelectionOpEnum.INCLUDE) {
                includeList.add(predicate);
            } else {
                excludeList.add(predicate);
            }
        }

        // Passing true wraps the combined exclusions in ElementWrapper before they are paired with
        // the inclusions.
        selectionPredicate = combineIncludeExclude(includeList, excludeList, true);
    }

    public LevelVisitor getSelectionPredicate() {
        return selectionPredicate;
    }

    public Filter getFilter(String zoneName) {
        return filtersByName.get(zoneName);
    }

    /**
     * True once any filter has had conditions or a top/bottom.
     */
    public boolean hasMeasureFilter() {
        return measureZoneName != null;
    }

    public ReportLevel getMeasureAttribute() {
        return measureAttribute;
    }

    public ReportDimension getMeasureZone() {
        return measureZone;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public TopBottom getTopBottom() {
        return topBottom;
    }

    /**
     * Always returns false.
     */
    public boolean isNotApplicable() {
        return false;
    }

    /**
     * Null when the measure filter consists of a top/bottom alone.
     */
    public ReportDimensionSet.Placement getZoneType() {
        return zoneType;
    }

    /**
     * @return the sharedZones
     */
    public Map<String, ReportDimension> getSharedZones() {
        return sharedZones;
    }

    /**
     * @return the zonesByName
     */
    public Map<String, ReportDimension> getZonesByName() {
        return zonesByName;
    }

    public Cube getCube() {
        return cube;
    }

    public boolean isMeasureExpression() {
        return measureExpression;
    }

    public AnalysisAreaManager getAreaManager() {
        return areaManager;
    }

}
