/*
 * Static helpers build MDX expression text and the synthetic member and measure names the report
 * layer uses, and parse those names back. The name builders join a marker such as *TOTAL_MEMBER, a
 * selector (_SEL~ or _ALL~) and an aggregate code. The parsing helpers read these pieces back at
 * fixed character offsets, so the builders and parsers must keep the same layout. The set builders
 * combine each ReportDimension's current-member expression with CrossJoin, Generate, Exists and
 * Descendants. Relative time members come from the current calendar, shifted and then formatted
 * with the attribute's date pattern.
 */
package com.calrodor.analyzer.report.mdx;

import com.ibm.icu.text.SimpleDateFormat;
import com.calrodor.analyzer.content.AnalyzerLifecycleListener;
import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportDimension;
import com.calrodor.analyzer.report.ReportFilters;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.mdx.MdxConstants.AggregateType;
import com.calrodor.analyzer.schema.AttributeHelp;
import com.calrodor.analyzer.schema.AttributeTypeEnum;
import com.calrodor.analyzer.schema.report.TopBottomEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mondrian.olap.Member;

import org.pentaho.platform.util.messages.LocaleHelper;

/**
 * Every member is static, so instances carry no state and serialization has nothing to save.
 */
public class MdxBuilder2 implements Serializable {
  private static final long serialVersionUID = -5478765056691317457L;
  /**
   * Names the system property that currentCalendar reads; when it is set, the value pins "now" to
   * a day number in a fixed year.
   */
  public static final String CURRENT_DATE_PROPERTY = "MDX_TEST_CURRENTDATE_PROP";

  /**
   * Walks up from member through its parents, comparing each level's unique name with levelName,
   * so the caller must pass a unique level name. If the walk reaches the root without a match, it
   * throws IllegalStateException.
   */
  public static Member findAncestorByLevel(Member member, String levelName) {
    Member current = member;
    while (current != null) {
      if (current.getLevel().getUniqueName().equals(levelName)) {
        return current;
      } else {
        current = current.getParentMember();
      }
    }
    throw new IllegalStateException();
  }

  /**
   * The part index is zero-based. For "[Time].[Year].[2005]", n = 1 gives "[Year]". n must name a
   * part that exists.
   */
  public static String getNthBracketPart(String attribute, int n) {
    return extractBracketPart(attribute, n, false);
  }

  /**
   * Takes the text between the last '[' and the last ']'; "[Measures].[Sales]" gives "Sales".
   */
  public static String getLastBracketName(String attribute) {
    return attribute.substring(attribute.lastIndexOf('[') + 1, attribute.lastIndexOf(']'));
  }

  // Walks the bracketed name parts, treating "]]" as an escaped bracket.
  private static String extractBracketPart(String attribute, int index, boolean matchFirst) {
    // Traced with "[Time].[Year]" and index 1: the ']' at position 5 raises depth to 1, and the
    // scan moves on to the '[' at 7, which becomes outdex. The ']' at 12 then matches depth, so
    // the result is substring(7, 13), which is "[Year]".
    int len = attribute.length();
    int depth = 0;
    int outdex = 0;
    int idx;
    outer:
    for (idx = 0; idx < len; idx++) {
      if (attribute.charAt(idx) == ']') {
        // A doubled "]]" is skipped as a single escaped character, so "[a]]b]" comes back whole as
        // part 0.
        if (idx + 1 < len && attribute.charAt(idx + 1) == ']') {
          ++idx;
        } else if (depth == index) {
          break;
        } else {
          ++depth;
          // Moves forward to the '[' that opens the next part. If the string ends first, the outer
          // loop stops with idx at the length.
          do {
            if (idx + 1 < len) {
              ++idx;
            } else {
              continue outer;
            }
          } while (attribute.charAt(idx) != '[');
          // With matchFirst set, outdex stays 0, so the result would run from the start of the
          // string through the matched part.
          if (!matchFirst) outdex = idx;
        }
      }
    }
    return attribute.substring(outdex, idx + 1);
  }

  /**
   * Removes at most one leading '[' and one trailing ']', each checked separately. "[Sales]" and
   * "Sales]" both give "Sales", and an empty string is returned unchanged.
   */
  public static String stripBrackets(String original) {
    if (original.length() == 0) return original;
    boolean leading = false, trailing = false;
    if (original.charAt(0) == '[') leading = true;
    if (original.charAt(original.length() - 1) == ']') trailing = true;
    int start = leading ? 1 : 0;
    int stop = trailing ? original.length() - 1 : original.length();
    return original.substring(start, stop);
  }

  /**
   * The extra -1 also drops the '.' before the last bracket, so "[Prod].[Line].[*DISPLAY_MEMBER]"
   * gives "[Prod].[Line]".
   */
  public static String stripDisplayMember(String attribute) {
    if (attribute.contains("*DISPLAY_MEMBER"))
      return attribute.substring(0, attribute.lastIndexOf("[") - 1);
    else return attribute;
  }

  public static String getFirstBracketPart(String attribute) {
    return extractBracketPart(attribute, 0, true);
  }

  /**
   * Reads the three characters after the marker plus a five-character selector, which assumes the
   * layout from buildTotalMemberName. "…*TOTAL_MEMBER_ALL~AVG" gives AVG. Any unrecognised code
   * falls through to MIN.
   */
  public static AggregateType getTotalAggregation(String attribute) {
    assert (attribute.contains("*TOTAL_MEMBER"));
    int idx = attribute.lastIndexOf("*TOTAL_MEMBER") + "*TOTAL_MEMBER".length() + "_SEL~".length();
    String agg = attribute.substring(idx, idx + 3);
    if (agg.equals("SUM")) return AggregateType.SUM;
    if (agg.equals("AVG")) return AggregateType.AVG;
    if (agg.equals("CNT")) return AggregateType.CNT;
    if (agg.equals("MAX")) return AggregateType.MAX;
    if (agg.equals("AGG")) return AggregateType.AGG;

    return AggregateType.MIN;
  }

  /**
   * Only the five characters right after the last marker are checked. "_SEL~" means false, and
   * anything else, such as "_ALL~", means true.
   */
  public static boolean isAllTotalMember(String attribute) {
    assert (attribute.contains("*TOTAL_MEMBER"));
    int idx = attribute.lastIndexOf("*TOTAL_MEMBER") + "*TOTAL_MEMBER".length();
    String sel = attribute.substring(idx, idx + "_SEL~".length());
    if (sel.equals("_SEL~")) return false;
    return true;
  }

  /**
   * Removes the selector and the three-character aggregate after the last marker.
   * "[X].[*TOTAL_MEMBER_ALL~AVG]" becomes "[X].[*TOTAL_MEMBER]", and strings without the marker
   * come back unchanged.
   */
  public static String stripTotalSelector(String attribute) {
    int idx = attribute.lastIndexOf("*TOTAL_MEMBER");
    if (idx == -1) return attribute;
    idx = idx + "*TOTAL_MEMBER".length();
    String tail = attribute.substring(idx);
    return attribute.substring(0, idx) + tail.substring("_SEL~".length() + 3);
  }

  /**
   * A dimension named "[Product]" gives "[*BASE_MEMBERS_Product]".
   */
  public static String buildBaseMembersName(ReportDimension dim) {
    StringBuffer buf = new StringBuffer();
    buf.append("[");
    buf.append("*BASE_MEMBERS_");
    buf.append(stripBrackets(dim.getName()));
    buf.append("]");
    return buf.toString();
  }

  /**
   * Besides building the name, this changes the dimension. The metrics path marks it
   * suppress-empty, and the native path marks it suppressed.
   */
  public static String buildMembersSetName(ReportDimension dim, boolean forMetrics) {
    StringBuffer buf = new StringBuffer();
    buf.append("[");
    if (forMetrics) {
      buf.append("*METRIC_MEMBERS_");
      dim.setSuppressEmpty(true);
    } else {
      buf.append("*NATIVE_MEMBERS_");
      dim.setSuppressed(true);
    }
    buf.append(stripBrackets(dim.getName()));
    buf.append("]");
    return buf.toString();
  }

  static String wrapInBraces(String unique) {
    StringBuffer buf = new StringBuffer();
    buf.append("{");
    buf.append(unique);
    buf.append("}");
    return buf.toString();
  }

  /**
   * Doubles single quotes so the text can sit inside a quoted MDX string: "O'Neil" becomes
   * "O''Neil".
   */
  public static String escapeQuotes(String part) {
    return part.replace("'", "''");
  }

  /**
   * Builds the measure from the formula's last bracket part. For "[Measures].[Sales]" with
   * isApplicable false, it gives "[Measures].[*Sales_SEL~" followed by the aggregate and "]". When
   * isApplicable is true, it writes _ALL~ instead.
   */
  public static String buildTotalMeasureName(String formula, boolean isApplicable, AggregateType aggType) {
    StringBuffer buf = new StringBuffer();
    buf.append("[Measures].[");
    buf.append("*").append(getLastBracketName(formula));
    if (!isApplicable) {
      buf.append("_SEL~");
    } else {
      buf.append("_ALL~");
    }
    buf.append(aggType.toString());
    buf.append("]");
    return buf.toString();
  }

  public static String buildCalculatedMeasureName(ReportContext ctx) {
    StringBuffer buf = new StringBuffer();
    buf.append("[Measures]");
    buf.append(".[");
    buf.append("*CALCULATED_MEASURE_");
    // The context supplies the numeric suffix, so each call gets a new name.
    buf.append(ctx.nextId());
    buf.append("]");
    return buf.toString();
  }

  public static String buildTopBottomMeasureName(ReportContext ctx, ReportFilters filters) {
    String pre = null;
    if (filters.getTopBottom().getType() == TopBottomEnum.TOP)
      pre = "*TOP_";
    else pre = "*BOTTOM_";
    String formula = filters.getTopBottom().getFormula();
    StringBuffer buf = new StringBuffer();
    buf.append("[Measures].[");
    buf.append(pre).append(getLastBracketName(formula));
    // The selector is _SEL~ when the filters are applicable and _ALL~ when they are not. The
    // aggregate comes from the context's resolution of the top/bottom formula.
    if (!filters.isNotApplicable()) {
      buf.append("_SEL~");
    } else {
      buf.append("_ALL~");
    }
    buf.append(ctx.resolveAggregation(formula));
    buf.append("]");
    return buf.toString();
  }

  /**
   * Puts the context member name under the measure, for example
   * "[Measures].[Sales].[*CTX_MEMBER_ALL~" followed by the aggregate and "]".
   */
  public static String buildQualifiedCtxMember(String measure, boolean star, AggregateType agg) {
    StringBuffer buf = new StringBuffer();
    buf.append(measure);
    buf.append(".");
    buf.append("[");
    buf.append(buildCtxMemberName(star, agg));
    buf.append("]");
    return buf.toString();
  }

  public static String buildQualifiedTotalMember(String measure, boolean star, AggregateType agg) {
    StringBuffer buf = new StringBuffer();
    buf.append(measure);
    buf.append(".");
    buf.append("[");
    buf.append(buildTotalMemberName(star, agg));
    buf.append("]");
    return buf.toString();
  }

  public static String buildCtxMemberName(boolean star, AggregateType agg) {
    StringBuffer buf = new StringBuffer();
    buf.append("*CTX_MEMBER");
    if (!star) {
      buf.append("_SEL~");
    } else {
      buf.append("_ALL~");
    }
    buf.append(agg.toString());
    return buf.toString();
  }

  /**
   * The layout is marker, then five-character selector, then aggregate. getTotalAggregation,
   * isAllTotalMember and stripTotalSelector parse names in exactly this layout.
   */
  public static String buildTotalMemberName(boolean star, AggregateType agg) {
    StringBuffer buf = new StringBuffer();
    buf.append("*TOTAL_MEMBER");
    if (!star) {
      buf.append("_SEL~");
    } else {
      buf.append("_ALL~");
    }
    buf.append(agg.toString());
    return buf.toString();
  }

  /**
   * Builds the bare "[*TOTAL_MEMBER]" child with no selector, the same form that
   * stripTotalSelector produces.
   */
  public static String buildTotalMemberPath(String parent) {
    String total = "*TOTAL_MEMBER";
    StringBuffer buf = new StringBuffer();
    buf.append(parent);
    buf.append(".");
    buf.append("[");
    buf.append(total);
    buf.append("]");
    return buf.toString();
  }

  public static String buildDefaultMemberPath(String parent) {
    StringBuffer buf = new StringBuffer();
    buf.append(parent);
    buf.append(".");
    buf.append("[");
    buf.append("*DEFAULT_MEMBER");
    buf.append("]");
    return buf.toString();
  }

  /**
   * Nests from the last set backwards, so [A, B, C] gives CrossJoin(A,CrossJoin(B,C)), or
   * NonEmptyCrossJoin when isNonEmpty is set. A single set is returned as is, and an empty list
   * gives "{}".
   */
  public static String buildCrossJoin(List<String> sets, boolean isNonEmpty) {
    StringBuffer cj = new StringBuffer();
    boolean first = true;
    for (int i = sets.size() - 1; i >= 0; i--) {
      if (first) {
        cj.append(sets.get(i));
      } else {
        StringBuffer buf = new StringBuffer();
        if (isNonEmpty)
          buf.append("NonEmptyCrossJoin(");
        else buf.append("CrossJoin(");
        buf.append(sets.get(i));
        buf.append(",");
        buf.append(cj);
        buf.append(")");
        cj = buf;
      }
      first = false;
    }
    if (sets.size() == 0) {
      cj.append("{}");
    }
    return cj.toString();
  }


  public static String buildIsExpressionForMember(ReportLevel level, ReportLevel baseLevel, Member member) {
    // findAncestorByLevel compares unique names, so level.getName() must hold the level's unique
    // name.
    Member ancestor = findAncestorByLevel(member, level.getName());
    return buildIsExpression(level, baseLevel, ancestor.getUniqueName());
  }

  public static String buildIsExpression(ReportLevel level, ReportLevel baseLevel, String name) {
    StringBuffer buf = new StringBuffer(buildCurrentMemberExpr(level, baseLevel));
    // With a null name, only the current-member expression is returned, with no IS test.
    if (name != null) {
      buf.append(" IS ");
      buf.append(name);
    }
    return buf.toString();
  }

  public static String buildCurrentMemberExpr(ReportLevel level, ReportLevel baseLevel) {
    StringBuffer buf = new StringBuffer();
    ReportDimension hier = level.getHierarchy();
    // When both levels share a column index, the hierarchy's current member is used directly.
    // Otherwise it is lifted with Ancestor to the requested level. The hierarchy is written
    // through its string form.
    if (baseLevel.getColumnIndex() == level.getColumnIndex()) {
      buf.append(hier);
      buf.append(".CurrentMember");
    } else {
      buf.append("Ancestor(");
      buf.append(hier);
      buf.append(".CurrentMember");
      buf.append(", ");
      buf.append(level.getName());
      buf.append(")");
    }
    return buf.toString();
  }

  public static String buildCalculatedChildExpr(ReportLevel level, ReportLevel baseLevel, String name) {
    StringBuffer buf = new StringBuffer(buildCurrentMemberExpr(level, baseLevel));
    // A null name leaves the current-member expression without a CalculatedChild call.
    if (name != null) {
      buf.append(".CalculatedChild(\"");
      buf.append(name);
      buf.append("\")");
    }
    return buf.toString();
  }

  public static Member resolveAncestor(ReportLevel level, ReportLevel baseLevel, Member baseMember) {
    Member ancestor = baseMember;
    // Steps to the parent once for each column between the two levels. Base column 3 and level
    // column 1 give two steps. If the level's column is not below the base column, baseMember
    // comes back unchanged.
    for (int i = baseLevel.getColumnIndex(); i > level.getColumnIndex(); i--) {
      ancestor = ancestor.getParentMember();
    }
    return ancestor;
  }

  public static String buildCurrentMemberRef(ReportLevel level) {
    StringBuffer buf = new StringBuffer();
    ReportDimension hier = level.getHierarchy();
    // This is a reference comparison. Only when level is the hierarchy's last member is the
    // current member used without Ancestor.
    if (hier.getLastMember() == level) {
      buf.append(hier);
      buf.append(".CurrentMember");
    } else {
      buf.append("Ancestor(");
      buf.append(hier);
      buf.append(".CurrentMember");
      buf.append(", ");
      buf.append(level.getName());
      buf.append(")");
    }
    return buf.toString();
  }

  public static String buildDisplayMember(String name) {
    StringBuffer buf = new StringBuffer();
    buf.append(name);
    buf.append(".");
    buf.append("[");
    buf.append("*DISPLAY_MEMBER");
    buf.append("]");
    return buf.toString();
  }

  public static String buildSlicerMember(String name) {
    StringBuffer buf = new StringBuffer();
    buf.append(name);
    buf.append(".");
    buf.append("[");
    buf.append("*SLICER_MEMBER");
    buf.append("]");
    return buf.toString();
  }

  /**
   * Unlike buildCurrentMemberRef, this writes the dimension's name rather than its string form.
   */
  public static String buildCurrentMemberOf(ReportDimension dimension) {
    StringBuffer current = new StringBuffer();
    current.append(dimension.getName());
    current.append(".CurrentMember");
    return current.toString();
  }

  static String buildCrossJoinSet(ReportContext ctx, List<ReportDimension> dims, boolean nonEmpty) {
    String thisMember = null;
    // Picks the metric cross-join set when the context has its request flag, and the native set
    // when it does not.
    if (!ctx.hasRequestFlag()) thisMember = "[*NATIVE_CJ_SET]";
    else thisMember = "[*METRIC_CJ_SET]";

    return buildGenerateExpr(thisMember, dims, nonEmpty);
  }

  static String buildGenerateExpr(String arg1, List<ReportDimension> dims, boolean nonEmpty) {
    // With no dimensions, the set passes through without a Generate wrapper.
    if (dims.size() < 1) return arg1;
    boolean first = true;
    StringBuffer buf = new StringBuffer();
    buf.append("Generate(");
    buf.append(arg1);
    buf.append(", {(");
    for (ReportDimension dimension : dims) {
      if (!first) buf.append(",");
      // A dimension whose last member differs, by reference, from its default member is reached
      // through a calculated child of the default level. In the non-empty case, that is the
      // *DISPLAY_MEMBER child. Other dimensions use their current member name.
      if (dimension.getLastMember() != dimension.getDefaultMember()) {
        if (!nonEmpty) {
          buf.append(buildCalculatedChildExpr(dimension.getDefaultMember(), dimension.getLastMember(), null));
        } else {
          buf.append(buildCalculatedChildExpr(dimension.getDefaultMember(), dimension.getLastMember(), "*DISPLAY_MEMBER"));
        }
      } else {
        buf.append(dimension.getCurrentMemberName());
      }
      first = false;
    }
    // Two dimensions give, for example, "Generate([*NATIVE_CJ_SET], {(a,b)})".
    buf.append(")})");
    return buf.toString();
  }

  static String buildExistsExpr(String baseSet, List<ReportDimension> dims, Member baseMember) {
    // With no dimensions and no base member, there is nothing to test against, so the base set is
    // returned as is.
    if (dims.isEmpty() && baseMember == null) return baseSet;
    List<String> memberNames = collectMemberNames(dims, baseMember);
    return "Exists(" + baseSet + ", " + buildTupleSet(memberNames) + ")";
  }

  static String buildExistsList(String baseSet, List<String> memberNames) {
    if (memberNames.isEmpty()) return baseSet;
    return "Exists(" + baseSet + ", " + buildTupleSet(memberNames) + ")";
  }

  static String buildGenerateIndexed(String baseSet, int from, List<ReportDimension> dims) {
    // When from equals the number of dimensions, the set is returned unchanged. Otherwise the
    // tuple holds the current member name of every dimension in the list.
    if (from == dims.size()) return baseSet;
    List<String> memberNames = collectMemberNames(dims, null);
    return "Generate(" + baseSet + ", " + buildTupleSet(memberNames) + ")";
  }

  static String buildMembersSet(ReportDimension dim, AggregateType forAgg) {
    String result;
    // The all member, in braces, is used only for the AGG aggregate when the dimension has one.
    // Otherwise all members of the dimension's last level are used.
    if (forAgg == AggregateType.AGG && dim.getAllMemberName() != null) {
      result = wrapInBraces(dim.getAllMemberName());
    } else result = dim.getLastMember().getName() + ".Members";
    return result;
  }

  static String buildCrossJoinWithAll(ReportContext ctx, List<ReportDimension> dims, Member baseMember,
                                      List<ReportDimension> allDims, boolean nonEmpty, AggregateType forAgg) {
    String thisMember = "[*NATIVE_CJ_SET]";
    if (ctx.hasRequestFlag()) thisMember = "[*METRIC_CJ_SET]";
    String result = null;

    if (nonEmpty) {
      String startSet = null;
      List<String> setList = new ArrayList<String>();
      if (baseMember == null) {
        List<String> memberNames = collectMemberNames(dims, baseMember);
        if (!memberNames.isEmpty()) setList.add(buildTupleSet(memberNames));
      } else {
        // On this path the tuple covers only the dimension current members, and the base member is
        // expanded separately through Descendants.
        assert (baseMember != null);
        List<String> memberNames = collectMemberNames(dims, null);
        if (!memberNames.isEmpty()) setList.add(buildTupleSet(memberNames));
        setList.add(buildDescendantsExpr(ctx, baseMember));
      }
      // Remaining dimensions not covered by the tuple are cross joined in full
      int start = dims.size();
      // When a base member is present, one more entry of allDims counts as covered by the
      // Descendants set.
      if (baseMember != null) start++;
      for (int i = start; i < allDims.size(); i++) {
        setList.add(buildMembersSet(allDims.get(i), forAgg));
      }
      result = buildCrossJoin(setList, true);
    } else {
      // Without non-empty handling, the named cross-join set is filtered with Exists. It is then
      // wrapped in Generate unless the context's total member count equals the number of
      // dimensions in allDims.
      String exists = buildExistsExpr(thisMember, dims, baseMember);
      result = buildGenerateIndexed(exists, ctx.getTotalMemberCount(), allDims);
    }
    return result;
  }

  static List<String> collectMemberNames(List<ReportDimension> dims, Member baseMember) {
    List<String> memberNames = new ArrayList<String>();
    for (ReportDimension dimension : dims) {
      memberNames.add(dimension.getCurrentMemberName());
    }
    // The base member's unique name, when given, goes last in the tuple.
    if (baseMember != null) memberNames.add(baseMember.getUniqueName());
    return memberNames;
  }

  static String buildDescendantsExpr(ReportContext ctx, Member baseMember) {
    // Finds the report dimension for the base member's hierarchy and expands the base member down
    // to that dimension's default level.
    String defaultName = ctx.findDimension(baseMember.getHierarchy().getUniqueName(), true).getDefaultMember().getName();

    StringBuffer buf = new StringBuffer("Descendants(");
    buf.append(baseMember.getUniqueName()).append(",")
        .append(defaultName).append(")");
    return buf.toString();
  }

  /**
   * ["a", "b"] gives "{(a, b)}", and an empty list gives "{()}".
   */
  static String buildTupleSet(List<String> memberNames) {
    boolean first = true;
    StringBuffer exists = new StringBuffer("{(");
    for (String name : memberNames) {
      if (!first) {
        exists.append(", ");
      } else first = false;
      exists.append(name);
    }
    exists.append(")}");
    return exists.toString();
  }

  static String buildMissingMemberExpr(ReportLevel level) {
    StringBuffer buf = new StringBuffer();
    buf.append("{");
    buf.append(level.getName());
    buf.append(".[*MISSING_MEMBER]}");
    return buf.toString();
  }

  /**
   * These tests look only for the marker text anywhere in the string.
   */
  public static boolean isMeasureRef(String unique) {
    if (unique.contains("[MEASURE:")) return true;
    return false;
  }

  public static boolean isCalculatedMeasure(String unique) {
    if (unique.contains("*CALCULATED_MEASURE_")) return true;
    return false;
  }

  public static boolean isTotalMember(String unique) {
    if (unique.contains("*TOTAL_MEMBER")) return true;
    return false;
  }

  public static boolean isSummaryMeasure(String unique) {
    if (unique.contains("*SUMMARY_MEASURE_")) return true;
    return false;
  }

  public static String buildMeasureRef(String unique) {
    StringBuffer buf = new StringBuffer();
    buf.append("[MEASURE:");
    buf.append(unique);
    buf.append("]");
    return buf.toString();
  }

  /**
   * Returns the first candidate, in array order, that appears anywhere in member, or null if none
   * appears.
   */
  private static String findFirstContained(String[] candidates, String member) {
    String result = null;
    for (String next : candidates) {
      if (member.indexOf(next) >= 0) {
        result = next;
        break;
      }
    }
    return result;
  }

  /**
   * Each search restarts one character after the last hit, so overlapping matches count: "aa"
   * occurs twice in "aaa".
   */
  private static int countMatches(String middle, String condition) {
    int idx = condition.indexOf(middle);
    int count = 0;
    while (idx >= 0) {
      idx = condition.indexOf(middle, idx + 1);
      count++;
    }
    return count;
  }

  public static List<String> extractMeasureNames(String condition) {
    return findAllBetween("[Measures].[", condition);
  }

  public static Set<String> extractMeasureNameSet(String condition) {
    return new HashSet<String>(findAllBetween("[Measures].[", condition));
  }

  public static List<String> extractMeasureRefs(String condition) {
    return findAllBetween("[MEASURE:", condition);
  }

  /**
   * Each match runs from the prefix up to and including the next ']' after it. "[Measures].[Sales]
   * + [Measures].[Cost]" gives both names in order, duplicates included. A prefix with no closing
   * ']' after it cannot be cut out.
   */
  private static List<String> findAllBetween(String prefix, String condition) {
    int start = 0;
    List<String> result = new ArrayList<String>();
    while (true) {
      int begin = condition.indexOf(prefix, start);
      if (begin == -1) break;
      int end = condition.indexOf("]", begin + prefix.length());
      result.add(condition.substring(begin, end + 1));
      // The next search starts at the closing bracket, so matches never overlap.
      start = end;
    }
    return result;
  }

  public static String buildRelativeTimeMember(ReportLevel l, AttributeHelp attr, int offset) {
    return buildRelativeTimeMemberOf(l, attr, attr.getType(), offset);
  }

  /**
   * forType decides the unit of the shift. With TIME_YEAR the date moves offset years. Otherwise
   * it moves offset units of the attribute's own type, where a quarter is 3 months and a week is 7
   * days. For example, TIME_MONTH with offset -2 goes two months back. Types outside these five
   * leave the date unchanged.
   */
  private static String buildRelativeTimeMemberOf(ReportLevel l, AttributeHelp attr,
                                                  AttributeTypeEnum forType, int offset) {
    Calendar calendar = currentCalendar();

    AttributeTypeEnum type = attr.getType();
    assert (forType.equals(type) || forType.equals(AttributeTypeEnum.TIME_YEAR));

    if (type.equals(AttributeTypeEnum.TIME_YEAR)) {
      calendar.add(Calendar.YEAR, offset);
    } else if (type.equals(AttributeTypeEnum.TIME_QUARTER)) {
      if (forType == AttributeTypeEnum.TIME_YEAR) calendar.add(Calendar.YEAR, offset);
      else {
        assert (forType == AttributeTypeEnum.TIME_QUARTER);
        calendar.add(Calendar.MONTH, offset * 3);
      }
    } else if (type.equals(AttributeTypeEnum.TIME_MONTH)) {
      if (forType == AttributeTypeEnum.TIME_YEAR) calendar.add(Calendar.YEAR, offset);
      else calendar.add(Calendar.MONTH, offset);
    } else if (type.equals(AttributeTypeEnum.TIME_WEEK)) {
      if (forType == AttributeTypeEnum.TIME_YEAR) calendar.add(Calendar.YEAR, offset);
      else calendar.add(Calendar.DAY_OF_YEAR, offset * 7);
    } else if (type.equals(AttributeTypeEnum.TIME_DATE)) {
      if (forType == AttributeTypeEnum.TIME_YEAR) calendar.add(Calendar.YEAR, offset);
      else calendar.add(Calendar.DAY_OF_YEAR, offset);
    }
    // The attribute's pattern is required. Without it, a localized IllegalStateException names the
    // field.
    String timeMemberFormat = attr.getCurrentDateMember();
    if (timeMemberFormat == null)
      throw new IllegalStateException(AnalyzerLifecycleListener.getInstance().getLocalizationService().getString("RelativeTimeFilterError", attr.getPresentationFieldHelp().getDisplayLabel()));
    SimpleDateFormat sdf = new SimpleDateFormat(timeMemberFormat);

    // The result is the hierarchy name, a dot, and the formatted date.
    StringBuffer buf = new StringBuffer(l.getHierarchy().getName());
    buf.append(".");
    buf.append(sdf.format(calendar.getTime()));
    return buf.toString();
  }

  /**
   * Asks for a one-year shift back, formatted with the attribute's own level pattern. The
   * attribute must not be year-typed.
   */
  public static String buildCurrentTimeMember(ReportLevel l, AttributeHelp attr) {
    AttributeTypeEnum type = attr.getType();
    assert (!type.equals(AttributeTypeEnum.TIME_YEAR));
    return buildRelativeTimeMemberOf(l, attr, AttributeTypeEnum.TIME_YEAR, -1);
  }

  static Calendar currentCalendar() {
    // Starts from the current time in the locale that LocaleHelper supplies.
    Calendar calendar = Calendar.getInstance(LocaleHelper.getLocale());
    String nowFromProp = System.getProperty(CURRENT_DATE_PROPERTY);

    // A test property pins "now" to a day of the year 1998
    if (nowFromProp != null) {
      // The property value is parsed as an integer, so a non-numeric value throws
      // NumberFormatException. Time-of-day fields keep their current values.
      int day = Integer.valueOf(nowFromProp);
      calendar.set(Calendar.YEAR, 1998);
      calendar.set(Calendar.DAY_OF_YEAR, day);
    }
    return calendar;
  }

  public static String normalizeParseError(String message) {
    if (message == null) return null;
    Pattern rePattern = Pattern.compile("Lexical error at line [0-9]+, column [0-9]+\\. (.+)$");
    Matcher matcher = rePattern.matcher(message);
    if (matcher.matches()) {
      message = "Parse Error. " + matcher.group(1);
    }
    return message;
  }
}
