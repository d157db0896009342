package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportDimensionSet;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Summary measure that divides a measure by its value in a tuple made of the measure and
 * the calculated total members of the other report dimensions.
 */
public class SummaryMeasure extends SummaryMeasureBase implements Serializable {
  /**
   * Only the measure's own level sets atRoot at construction; processDimension can later set it to
   * true when that level is the default member of its dimension.
   */
  private static final long serialVersionUID = -5683506548232194609L;
/**
   * Dimensions that come before the measure's hierarchy or sit at its default member.
   */
  List<ReportDimension> members = new ArrayList<ReportDimension>();
  /**
   * All of the non-measure dimensions of the dimension set to which the measure is applied.
   */
  List<ReportDimension> allDimensions = new ArrayList<ReportDimension>();
  boolean useAggregate;
  /*
   * aggregation method resolved for the measure
   */
  AggregateType aggregation;
  /**
   * Whether the measure has no level or its level is the default member of its dimension.
   */
  boolean atRoot;
  /**
   * MDX member expressions placed in the total tuple beside the measure.
   */
  List<String> childExpressions = new ArrayList<String>();

  /**
   * Constructor requires a ReportContext and a ReportDimension.
   *
   * @param context the mdx builder for the report as constructed so far.
   * @param measure the measure to which the summary term is applied.
   * @param level   level on which the measure will be hierarchized; null when there is none
   * @param useAggregate
   */
  SummaryMeasure(ReportContext context, Measure measure, ReportLevel level, boolean useAggregate) {
    super(context, measure, level);
    this.useAggregate = useAggregate;
    aggregation = context.resolveAggregation(measureName);
    if (level == null) {
      atRoot = true;
    } else {
      atRoot = false;
    }
  }

  /**
   * Collects the non-measure dimensions of the set, then processes each of them until a child
   * expression has been produced.
   */
  @Override
  void applyTo(ReportDimensionSet dimensionSet) {
    // allDimensions is rebuilt in full before any dimension is processed, because
    // createMeasureMembers receives the whole list on every call.
    allDimensions.clear();
    for (ReportDimension dimension : dimensionSet.getDimensions()) {
      if (dimension.isMeasures()) {
        continue;
      }
      allDimensions.add(dimension);
    }
    // Processing stops at the first dimension that leaves childExpressions non-empty, so later
    // dimensions are neither added to members nor expanded.
    for (ReportDimension dimension : dimensionSet.getDimensions()) {
      if (dimension.isMeasures()) {
        continue;
      }
      processDimension( dimension);
      if (!childExpressions.isEmpty()) {
        break;
      }
    }
  }

  /**
   * Compares the position of the dimension with that of the measure's hierarchy and records the
   * dimension either as a plain member or through a child expression.
   *
   * @param dimension the ReportDimension to which the measure is currently being applied.
   */
  private void processDimension( ReportDimension dimension) {
    int position;

    // With no attribute every dimension counts as directly following the measure's hierarchy. With
    // an attribute, a dimension at index 3 and a hierarchy at index 2 give position 1.
    if (attribute == null) {
      position = 1;
    } else {
      ReportDimension attributeDimension = attribute.getHierarchy();
      int dimensionIndex = dimension.getPosition(context);
      int attributeIndex = attributeDimension.getPosition(context);
      position = dimensionIndex - attributeIndex;
    }
    if (position < 0) {
      //
      // the dimension comes before the measure's hierarchy in the context.
      //
      members.add(dimension);
    } else if (position == 0) {
      //
      // the dimension and the measure's hierarchy share the same position in the context.
      //
      if (attribute == dimension.getDefaultMember()) {
        // Dimensions are handled in set order, so setting atRoot here lets a following dimension
        // at position 1 contribute its child expression.
        atRoot = true;
        members.add(dimension);
      } else {
        //
        // The Measure will be the child member of the outer context.
        //
        CalcMemberFactory.createMeasureMembers(context, dimension, attribute, members, allDimensions, useAggregate, aggregation);
        // Produces Ancestor(<dimension>.CurrentMember,<attribute>).CalculatedChild("<total member
        // name>").
        StringBuffer buffer = new StringBuffer();
        buffer.append("Ancestor(");
        buffer.append(dimension.getName());
        buffer.append(".CurrentMember,");
        buffer.append(attribute.getName());
        buffer.append(").CalculatedChild(\"");
        buffer.append(MdxBuilder2.buildTotalMemberName(useAggregate, aggregation));
        buffer.append("\")");
        childExpressions.add(buffer.toString());
      }
    } else if (position == 1) {
      /*
       * the dimension directly follows the measure's hierarchy; it only contributes
       * a child expression while the measure is at its root
       */
      if (atRoot) {

        List<String> list = CalcMemberFactory.createMeasureMembers(context, dimension, attribute, members, allDimensions,
            useAggregate, aggregation);
        // Exactly one expression is expected here. With assertions off only the first is used, and
        // an empty list throws IndexOutOfBoundsException.
        assert (list.size() == 1);
        childExpressions.add(list.get(0));
      }
    }
  }

  /**
   * Registers the summary measure definition with the context and returns its member name.
   */
  @Override
  public final String defineSummaryMeasure(String description) {
    StringBuffer summaryBuffer = new StringBuffer();

    // PCTRSUM uses the context title as the numerator instead of the measure itself.
    if (measure.getMeasureTypeEnum() == MeasureTypeEnum.PCTRSUM) {
      summaryBuffer.append(context.getTitle());
    } else {
      summaryBuffer.append(measureName);
    }
    // The result has the form numerator/(measure,child1,child2...). With no child expressions the
    // divisor is the measure alone.
    summaryBuffer.append("/(");
    summaryBuffer.append(measureName);
    for (String child : childExpressions) {
      summaryBuffer.append(",");
      summaryBuffer.append(child);
    }
    summaryBuffer.append(")");
    StringBuffer nameBuffer = new StringBuffer();
    nameBuffer.append("[Measures].[");
    nameBuffer.append("*SUMMARY_MEASURE_");
    // nextId keeps each summary member name distinct within the context.
    nameBuffer.append(context.nextId());
    nameBuffer.append("]");
    String name = nameBuffer.toString();
    context.addMemberDefinition(name, summaryBuffer.toString(), description, CalcMeasureOrder.MeasureKind.SUMMARY_MEASURE);

    return name;
  }
}
