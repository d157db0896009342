/*
 * Builds MDX Filter(...) expressions that restrict a set by measure values, using a ReportContext
 * and its request. The constructor resolves the measure reference, its aggregation, the
 * not-applicable flag and the measure attribute once. addCubeFilters then walks the non-measure
 * dimensions and hands each one to the subclass hook addDimensionFilter, which may call
 * addDimensionPart to append a calculated measure member to filterParts. The static helpers wrap a
 * base set expression in a Filter whose condition comes from the request's conditions or from its
 * top/bottom setting.
 */
package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportDimensionSet;
import com.calrodor.analyzer.report.ReportFilters;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;
import com.calrodor.analyzer.schema.report.Condition;
import com.calrodor.analyzer.schema.report.FilterOperatorEnum;
import com.calrodor.analyzer.schema.report.TopBottom;
import com.calrodor.analyzer.service.impl.NumberFormatType;

import java.util.ArrayList;
import java.util.List;

/*
 * Base class for measure filters: collects per-dimension filter parts and builds the
 * MDX Filter(...) expressions for the conditions and the top/bottom settings of the request.
 */
abstract class BaseFilter {

  /**
   * Calculated measure member expressions from addDimensionPart, one per call, kept in the order
   * the dimensions were visited.
   */
  List<String> filterParts = new ArrayList<String>();

  boolean notApplicable = false;

  boolean skipEmpty = false;

  ReportLevel member;

  /**
   * Holds the reference after the context has resolved it, not the text passed to the constructor.
   */
  String formula;

  String description;

  /**
   * Default aggregation for every dimension part; addDimensionPart replaces it with AGG for
   * dimensions found on the slicer axis.
   */
  AggregateType aggregation;

  BaseFilter(ReportContext context, String formula) {

    this.formula = context.resolveMeasureReference(formula);
    notApplicable = context.getRequest().isNotApplicable();
    // The parameter shadows the field, so the aggregation is resolved from the unresolved
    // reference, the same way buildFilterString resolves it for each condition.
    aggregation = context.resolveAggregation(formula);
    member = context.getRequest().getMeasureAttribute();
  }

  abstract void addDimensionFilter(ReportContext mdx, ReportDimension reportDimension);

  /**
   * A null set adds nothing, and the measures dimension is skipped, so addDimensionFilter only
   * ever sees ordinary dimensions.
   */
  void addCubeFilters(ReportContext context, ReportDimensionSet dimensionSet) {
    if (dimensionSet == null) {
      return;
    }
    for (ReportDimension dimension : dimensionSet.getDimensions()) {
      if (dimension.isMeasures()) {
        continue;
      }
      addDimensionFilter(context, dimension);
    }
  }

  void addDimensionPart(ReportContext context, ReportDimension dimension) {
    String hierarchy;
    AggregateType aggType = aggregation;
    ReportDimensionSet slicer = context.getSlicerAxis();
    // For example, with aggregation SUM, a dimension that is also on the slicer gets an AGG
    // member, while every other dimension keeps SUM.
    if (slicer != null) {
      ReportDimension slicerDim = slicer.getDimension(dimension.getName());
      if (slicerDim != null) {
        aggType = AggregateType.AGG;
      }
    }
    hierarchy = CalcMemberFactory.createMeasureMember(context, dimension, notApplicable, aggType);
    filterParts.add(hierarchy);
  }

  abstract String buildFormula(ReportContext context);

  /**
   * Joins one clause per request condition with " And ". For example, base set S with conditions M
   * > 5 and M2 not empty gives Filter(S,M > 5.0 And Not IsEmpty(M2)), where M and M2 stand for the
   * total measure names built by MdxBuilder2.
   */
  static String buildFilterString(String baseFilter, ReportContext context) {
    boolean isFirst = true;
    ReportFilters request = context.getRequest();
    StringBuffer filter = new StringBuffer();
    filter.append("Filter(");
    filter.append(baseFilter);
    filter.append(",");
    for (Condition condition : request.getConditions()) {
      if (!isFirst) {
        filter.append(" And ");
      } else {
        isFirst = false;
      }
      StringBuffer subfilter = new StringBuffer();
      String formula = condition.getFormula();
      String measureName = context.resolveMeasureReference(formula);
      AggregateType aggregation = context.resolveAggregation(formula);
      // Conditions compare against the total measure, named from the not-applicable flag and the
      // resolved aggregation, not against the raw reference.
      measureName = MdxBuilder2.buildTotalMeasureName(measureName, request.isNotApplicable(), aggregation);
      FilterOperatorEnum operator = condition.getOperator();
      Double op1 = condition.getOp1();
      Double op2 = condition.getOp2();
      Double multiplier = 100.0;
      // For example, a 25 entered on a percentage measure becomes 0.25, matching the stored
      // fraction.
      if (isPercentage(context, condition.getFormula())) {
        // filter values for percentage measures are given in percent, so divide by 100
        if (op1 != null) {
          op1 = op1 / multiplier;
        }
        if (op2 != null) {
          op2 = op2 / multiplier;
        }

      }
      if (operator == FilterOperatorEnum.IS_NOT_EMPTY) {
        subfilter.append("Not IsEmpty(");
        subfilter.append(measureName);
        subfilter.append(")");
      } else if (operator == FilterOperatorEnum.BETWEEN) {
        // Both bounds are inclusive: op1 <= m and m <= op2.
        subfilter.append(op1);
        subfilter.append(" <= ");
        subfilter.append(measureName);
        subfilter.append(" and ");
        subfilter.append(measureName);
        subfilter.append(" <= ");
        subfilter.append(op2);
      } else {
        // Comparison operators produce "measure op value"; only op1 is used here and op2 is
        // ignored.
        subfilter.append(measureName);
        switch (operator) {
        case EQUAL: {
          subfilter.append(" = ");
          break;
        }
        case GREATER_THAN: {
          subfilter.append(" > ");
          break;
        }
        case GREATER_THAN_EQUAL: {
          subfilter.append(" >= ");
          break;
        }
        case LESS_THAN: {
          subfilter.append(" < ");
          break;
        }
        case LESS_THAN_EQUAL: {
          subfilter.append(" <= ");
          break;
        }
        case NOT_EQUAL: {
          subfilter.append(" <> ");
          break;
        }
        default: {
          break;
        }
        }
        subfilter.append(op1);
      }
      filter.append(subfilter);
    }
    filter.append(")");
    return filter.toString();
  }


  /**
   * Looks up the alias for the measure, or for its MDX when the value is a measure reference, and
   * reads that alias as a number format string.
   */
  static boolean isPercentage(ReportContext context, String measureRef) {
    String formatString = null;
    if (MdxBuilder2.isMeasureRef(measureRef)) {
      String mdxRef = context.getMeasureMdx(measureRef);
      formatString = context.getAlias(mdxRef);
    } else {
      formatString = context.getAlias(measureRef);
    }

    NumberFormatType formatType = NumberFormatType.fromFormatString(formatString);
    if (formatType == NumberFormatType.PERCENTAGE) {
      return true;
    }
    return false;
  }

  /**
   * Compares the measure named for the top/bottom setting with the setting's count. Both TOP and
   * BOTTOM emit " <= ", so the result is Filter(base,measure <= count).
   */
  static String buildTopBottomFilter(String baseFilter, ReportContext context) {

    ReportFilters request = context.getRequest();
    TopBottom topBottom = request.getTopBottom();
    StringBuffer filter = new StringBuffer();
    filter.append("Filter(");
    filter.append(baseFilter);
    filter.append(",");
    String measureName = MdxBuilder2.buildTopBottomMeasureName(context, request);
    filter.append(measureName);

    switch (topBottom.getType()) {
    case BOTTOM: {
      filter.append(" <= ");
      break;
    }
    case TOP: {
      filter.append(" <= ");
      break;
    }
    case TOP_BOTTOM: {
      assert (false);
    }
    }

    filter.append(topBottom.getCount());

    filter.append(")");
    return filter.toString();
  }
}
