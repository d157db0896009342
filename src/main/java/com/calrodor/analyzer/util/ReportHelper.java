/*
 * Static helpers for report handling that share no state beyond a logger. The XML writers hand the
 * model's Report to a fresh JaxbMarshaller, and the path helpers convert between a Path and its
 * "folder/name" text. The format helpers read Mondrian format properties or a measure's number
 * format, and copyReport copies a Report by reflection. For visibility, isFullyVisible calls
 * findHiddenMeasure, which expands a measure into leaf measures with MeasureDependencyGraph and
 * tests each one with isVisibleForSummary and isRankType. The rest turn predicates into
 * AttributeInfo filters and classify format shortcuts and time predicates.
 */
package com.calrodor.analyzer.util;

import com.calrodor.analyzer.content.OlapConnection;
import com.calrodor.analyzer.report.AttributeInfo;
import com.calrodor.analyzer.report.ReportException;
import com.calrodor.analyzer.report.ReportModel;
import com.calrodor.analyzer.report.mdx.MdxBuilder2;
import com.calrodor.analyzer.report.mdx.MeasureDependencyGraph;
import com.calrodor.analyzer.schema.MeasureHelp;
import com.calrodor.analyzer.schema.report.FormatCategoryEnum;
import com.calrodor.analyzer.schema.report.FormatShortcutEnum;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.MeasureTypeEnum;
import com.calrodor.analyzer.schema.report.Path;
import com.calrodor.analyzer.schema.report.Predicate;
import com.calrodor.analyzer.schema.report.PredicateOperatorEnum;
import com.calrodor.analyzer.schema.report.Report;
import com.calrodor.analyzer.schema.report.SummaryAcrossEnum;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;
import com.calrodor.analyzer.service.impl.NumberFormatType;

import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import mondrian.olap.Cell;
import mondrian.olap.Literal;
import mondrian.olap.Member;
import mondrian.olap.Property;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pentaho.reporting.libraries.base.util.StringUtils;

public class ReportHelper implements Serializable {

  private static final long serialVersionUID = -6493694927562730110L;

  protected static final Log log = LogFactory.getLog(ReportHelper.class);

  
  /**
   * Makes a new marshaller for each call; a JAXBException is rethrown wrapped in a
   * RuntimeException, so callers need not declare it.
   */
  public static void writeXml(final Writer writer, final ReportModel report) {
    try {
      JaxbMarshaller jm = JaxbMarshaller.reportMarshaller();
      jm.wrapValue(report.getReport());
      jm.marshalToWriter(writer);
    } catch (JAXBException e) {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Same steps as the Writer variant, but the XML goes to a byte stream.
   */
  public static void writeXml(final OutputStream out, final ReportModel report) {
    try {
      JaxbMarshaller jm = JaxbMarshaller.reportMarshaller();
      jm.wrapValue(report.getReport());
      jm.marshalToStream(out);
    } catch (JAXBException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Joins folder and name with '/': folder "/public" and name "sales" give "/public/sales".
   */
  public static String toPathString(final Path path) {
    final StringBuffer sb = new StringBuffer();
    sb.append(path.getFolder());
    sb.append('/');
    sb.append(path.getName());
    return sb.toString();
  }

  /**
   * Splits at the last '/': "/public/sales" gives folder "/public" and name "sales", and "/sales"
   * gives folder "/" and name "sales". Text with no '/' at all is rejected.
   */
  public static Path parsePath(final String value) {
    final Path result = new Path();
    
    final int n = value.lastIndexOf('/');
    if (n == -1) throw new IllegalArgumentException("A path must always start with a /." //$NON-NLS-1$
          +"Incorrect name for a Path."); //$NON-NLS-1$
    // The folder is first taken with its trailing '/', so the root folder reads exactly "/" and is
    // kept as is below.
    result.setFolder(value.substring(0, n + 1));
    
    // If the Folder is the entire string value (i.e. the folder name is only '/'), then normalize
    // its value into just a string containing '/'
    if (!result.getFolder().equals(String.valueOf('/'))) {
      // The folder name is something other than '/'
      // The '/' from the folder name is not included in the code below
      result.setFolder(value.substring(0, n));
    }

    // A value that ends in '/' yields an empty name.
    result.setName(value.substring(n + 1));
    
    return result;
  }

  /**
   * True only when format is a Mondrian Literal holding a String that contains '%'; null,
   * non-Literal or non-String values give false.
   */
  public static boolean isPercentLiteral(final Object format) {
    boolean result = false;
    if (format != null && format instanceof Literal) {
      final Object value = ((Literal) format).getValue();
      if (value instanceof String) {
        if (((String) value).contains("%")) {
          result = true;
        }
      }
    }
    return result;
  }

  public static boolean hasPercentFormat(final Cell cell) {
    return isPercentLiteral(cell.getPropertyValue(Property.FORMAT_EXP_PARSED.name));
  }

  /**
   * For each public set* method, calls the matching getter on src and passes the result to that
   * setter on a new Report. If neither a get nor an is accessor exists, the second getMethod
   * throws NoSuchMethodException out of this method.
   */
  public static Report copyReport(final Report src) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    Report ret = new Report();
    for (final Method m : Report.class.getMethods()) {
      if (m.getName().startsWith("set")) {
        Method g;
        try {
          // "setTitle" becomes "getTitle" by replacing the leading 's' with 'g'.
          g = Report.class.getMethod("g" + m.getName().substring(1));
        } catch (NoSuchMethodException ex) {
          // Fallback for boolean properties: "setVisible" becomes "isVisible".
          g = Report.class.getMethod("is" + m.getName().substring(3));
        }
        m.invoke(ret, g.invoke(src));
      }
    }
    return ret;
  }

  /**
   * A null measure gives null. An explicit number format wins: the EXPRESSION category yields
   * "FORMAT_EXPRESSION_" plus the expression, but only when that expression is non-empty, and
   * other categories go through NumberFormatType.toPattern. Without a number format, the measure
   * type decides, and any case not assigned below keeps the default pattern.
   */
  public static String getFormatString(final OlapConnection conn, final Measure m, final AnalysisAreaManager analysisAreaManager, final ReportModel rm) {
    String ret = NumberFormatType.DEFAULT.getValue();
    if (m == null)
      return null;

    if (m.getNumberFormat() != null) {
      if (m.getNumberFormat().getFormatCategory() == FormatCategoryEnum.EXPRESSION) {
        if (m.getNumberFormat().getFormatExpression() != null && !m.getNumberFormat().getFormatExpression().isEmpty())
          ret = "FORMAT_EXPRESSION_" + m.getNumberFormat().getFormatExpression();
      } else {
        ret = NumberFormatType.toPattern(m.getNumberFormat());
      }
    } else {
      switch (m.getMeasureTypeEnum()) {
      case PCTOF:
      case PCTRSUM:
        // Percent-of and percent running-sum measures are shown as a percentage with 2 decimals.
        ret = NumberFormatType.PERCENTAGE.getValue(2);
        break;
      case VALUE:
        // Only formulas that are not plain measure references are looked up in the analysis area's
        // measure help; if no help is found, the default remains.
        if (!MdxBuilder2.isMeasureRef(m.getFormula())) {
          final MeasureHelp mh = analysisAreaManager.getMeasureHelp(conn, rm.getCube(), m.getFormula());
          if (mh != null) {
            ret = mh.getPresentationFieldHelp().getFormatString();
          }
        }
        break;
      default:
        break;
      }
    }

    return ret;
  }

  /**
   * True for RANK, RSUM and PCTRSUM, the types that isVisibleForSummary may hide at grand totals.
   */
  public static boolean isRankType(final Measure m) {
    boolean ret = false;
    final MeasureTypeEnum type = m.getMeasureTypeEnum();
    if (type == MeasureTypeEnum.RANK || type == MeasureTypeEnum.RSUM
        || type == MeasureTypeEnum.PCTRSUM) {
      ret = true;
    }
    return ret;
  }

  /**
   * Only rank-type measures with a summary facet can be hidden. They are hidden when summarised
   * across ROWS with a grand total row, across COLS with a grand total column, or across a LABEL
   * whose break attribute sits on an axis that has a grand total. Example: RSUM across ROWS with
   * realGrandTotalRow true gives false.
   */
  private static boolean isVisibleForSummary(final ReportModel reportModel, final Measure m, final boolean realGrandTotalRow, final boolean realGrandTotalColumn) {
    boolean ret = true;

    if (m.getSummaryFacet() != null) {
      final SummaryAcrossEnum across = m.getSummaryFacet().getSummaryAcrossEnum();
      if (isRankType(m)) {
        if (across == SummaryAcrossEnum.ROWS && realGrandTotalRow) {
          ret = false;
        } else if (across == SummaryAcrossEnum.COLS && realGrandTotalColumn) {
          ret = false;
        } else if (across == SummaryAcrossEnum.LABEL) {
          final String summaryAttribute = m.getSummaryFacet().getBreakAttributeFormula();
          if (realGrandTotalRow && reportModel.hasRowAttribute(summaryAttribute)) {
            ret = false;
          } else if (realGrandTotalColumn && reportModel.hasColumnAttribute(summaryAttribute)) {
            ret = false;
          }
        }
      }
    }

    return ret;
  }

  /**
   * True when no leaf measure the given measure expands to is hidden for the summary (findHiddenMeasure).
   */
  public static boolean isFullyVisible(final ReportModel reportModel, final Measure measure, final boolean realGrandTotalRow, final boolean realGrandTotalColumn) {
    boolean ret = true;

    final Measure lm = findHiddenMeasure(reportModel, measure, realGrandTotalRow, realGrandTotalColumn);
    if (lm != null) {
      ret = false;
    }
    return ret;
  }

  /**
   * Returns the first leaf of measure, in expansion order, that isVisibleForSummary rejects, or
   * null when every leaf passes; the dependency graph is rebuilt from the report model on each
   * call.
   */
  public static Measure findHiddenMeasure(final ReportModel reportModel, final Measure measure, final boolean realGrandTotalRow, final boolean realGrandTotalColumn) {
    boolean visible = true;
    Measure hm = null;
    
    final MeasureDependencyGraph measureDependencyGraph = new MeasureDependencyGraph(reportModel);
    List<Measure> components = measureDependencyGraph.expandLeafMeasures(measure);
    for (final Measure m : components) {
      // A null leaf is never returned: visible still holds true from the earlier leaves, because
      // the loop stops at the first false.
      if (m != null) {
        visible = isVisibleForSummary(reportModel, m, realGrandTotalRow, realGrandTotalColumn);
      }
      if (!visible) {
        hm = m;
        break;
      }
    }
    return hm;
  }

  /**
   * Throws a ReportException carrying the caller's message when the graph finds that m depends on
   * a running sum; otherwise returns without effect.
   */
  public static void rejectIfCalculated(final ReportModel reportModel, final Measure m, final String errorMessage) {
    final MeasureDependencyGraph measureDependencyGraph = new MeasureDependencyGraph(reportModel);
    if (measureDependencyGraph.dependsOnRunningSum(m)) {
      throw new ReportException(errorMessage);
    }
  }

  /**
   * Uses the member's parsed format string when it is a non-empty String literal; otherwise
   * returns the default pattern.
   */
  public static String getMemberFormatString(final Member m) {
    String ret = NumberFormatType.DEFAULT.getValue();
    final Object format = m.getPropertyValue(Property.FORMAT_EXP_PARSED.name);
    if (format != null && format instanceof Literal) {
      final Object value = ((Literal) format).getValue();
      if (value instanceof String) {
        final String s = (String) value;
        if (s.length() != 0) {
          ret = s;
        }
      }
    }
    return ret;
  }

  /**
   * Builds a filter named and labelled by the predicate's parameter name, carrying the level
   * formula and the operator.
   */
  public static AttributeInfo toReportFilter(final String levelFormula, final Predicate predicate) {
    final AttributeInfo filter = new AttributeInfo(predicate.getParameterName());

    filter.setLevelName(levelFormula);
    filter.setLabel(predicate.getParameterName());
    filter.setOperator(predicate.getOperatorEnum());

    // Contains-expressions become the values first; if the predicate also has members, the member
    // list set below replaces them. With neither, no values are set.
    if (predicate.getContainsExpression().size() > 0) {
      final List<String> vals = new ArrayList<String>();
      for (String expItem : predicate.getContainsExpression()) {
        vals.add(expItem);
      }

      filter.setValues(vals);
    }

    if (predicate.getMember().size() > 0) {
      final List<String> vals = new ArrayList<String>();
      for (com.calrodor.analyzer.schema.report.Member member : predicate.getMember()) {
        if (!StringUtils.isEmpty(member.getFormula())) {
          // Keeps only the last bracketed name of each non-empty member formula; empty formulas
          // are skipped.
          vals.add(MdxBuilder2.getLastBracketName(member.getFormula()));
        }
      }

      filter.setValues(vals);
    }

    return filter;
  }

  public static boolean isColorScale(final FormatShortcutEnum shortcut) {
    boolean ret = false;
    // Switching on a null shortcut throws NullPointerException; any shortcut not listed leaves
    // false.
    switch (shortcut) {
    case COLOR_SCALE_B_Y_R:
    case COLOR_SCALE_R_Y_B:
    case COLOR_SCALE_G_Y_R:
    case COLOR_SCALE_R_Y_G:
      ret = true;
      break;
    }
    return ret;
  }

  public static boolean isTrendArrow(final FormatShortcutEnum shortcut) {
    boolean ret = false;
    switch (shortcut) {
    case TREND_ARROW_GR:
    case TREND_ARROW_RG:
      ret = true;
      break;
    }
    return ret;
  }
  
  public static boolean isDataBar(final FormatShortcutEnum shortcut) {
    boolean ret = false;
    switch (shortcut) {
    case DATA_BAR_RED:
    case DATA_BAR_GREEN:
    case DATA_BAR_BLUE:
      ret = true;
      break;
    }
    return ret;
  }

  /**
   * True for the five relative time operators, or for EQUAL when the first member's formula is
   * null. An EQUAL with no members, or whose first member has any formula, gives false.
   */
  public static boolean isTimePredicate(final Predicate predicate) {
    boolean ret = false;

    PredicateOperatorEnum operatorEnum = predicate.getOperatorEnum();
    if (operatorEnum == PredicateOperatorEnum.TIME_AGO
        || operatorEnum == PredicateOperatorEnum.TIME_AHEAD 
        || operatorEnum == PredicateOperatorEnum.TIME_RANGE_NEXT
        || operatorEnum == PredicateOperatorEnum.TIME_RANGE_PREV
        || operatorEnum == PredicateOperatorEnum.TIME_YAGO) {
      ret = true;
    } else if (operatorEnum == PredicateOperatorEnum.EQUAL
        && predicate.getMember().size() > 0) {
      com.calrodor.analyzer.schema.report.Member member = predicate.getMember().get(0);
      if (member.getFormula() == null) {
        ret = true;
      }
    }

    return ret;
  }
  
}
