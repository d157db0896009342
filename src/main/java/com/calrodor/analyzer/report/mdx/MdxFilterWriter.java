package com.calrodor.analyzer.report.mdx;

import com.calrodor.analyzer.report.AfterFilter;
import com.calrodor.analyzer.report.AfterPredicate;
import com.calrodor.analyzer.report.BetweenFilter;
import com.calrodor.analyzer.report.CompositeLevelVisitor;
import com.calrodor.analyzer.report.ContainsPredicate;
import com.calrodor.analyzer.report.CountElement;
import com.calrodor.analyzer.report.ElementPair;
import com.calrodor.analyzer.report.ElementWrapper;
import com.calrodor.analyzer.report.LevelVisitor;
import com.calrodor.analyzer.report.MemberPredicate;
import com.calrodor.analyzer.report.RelativeTimeFilter;
import com.calrodor.analyzer.report.ReportContext;
import com.calrodor.analyzer.report.ReportLevel;
import com.calrodor.analyzer.report.TimeAgoFilter;
import com.calrodor.analyzer.report.TimeAgoPredicate;
import com.calrodor.analyzer.report.TimeAgoPredicate2;
import com.calrodor.analyzer.report.TimeRangeNextPredicate;
import com.calrodor.analyzer.schema.report.Member;
import com.calrodor.analyzer.service.impl.AnalysisAreaManager;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mondrian.olap.Cube;
import mondrian.olap.Level;

/**
 * Uses the visitor pattern to generate an MDX expression for a level filter,
 * either a top count
 * <pre>
 * TopCount(Y.Members, N)
 * </pre>
 * or a general set filter expression
 * <pre>
 * Filter (Y.members, NNN)
 * </pre>
 * where NNN is a boolean MDX expression.
 */
public class MdxFilterWriter implements FilterVisitor, Serializable {

	private static final long serialVersionUID = 6866987091297456323L;
	/**
	 * Holds the whole expression. toMdx returns everything appended so far, so a second toMdx call
	 * on the same instance would also return the first expression.
	 */
	StringBuffer buffer = new StringBuffer();
	ReportLevel attribute;
	/**
	 * Relative time member names already written by this writer. A name met again turns into a
	 * constant condition instead of being listed twice.
	 */
	Set<String> seenKeys = new HashSet<String>();
	ReportContext context;
	AnalysisAreaManager areaManager;
	
	public MdxFilterWriter(ReportContext context, AnalysisAreaManager areaManager) {
		this.context = context;
		this.areaManager = areaManager;
	}

	/**
	 * Translate the Report Visitor (using the Visitor pattern) into MDX
	 * <pre>
	 * TopCount( a.members, LIMIT) if we have a topcount predicate
	 * Filter( a.members , XXX) otherwise
	 * </pre>
	 */
	public String toMdx(ReportLevel attribute, LevelVisitor visitor) {
		this.attribute = attribute;
		// A count element writes its own complete TopCount over the level's members, so it gets no
		// Filter wrapper.
		if ( visitor instanceof CountElement ) {
			visitor.visit(this);
		} else {
			buffer.append("Filter(");
			buffer.append(this.attribute.getName());
			buffer.append(".Members");
			buffer.append(",");
			visitor.visit(this);
			buffer.append(")");
		}
		return buffer.toString();
	}
	public String visit(ReportLevel attribute, LevelVisitor visitor) {
		return toMdx(attribute, visitor);
	}
	public void visit(CountElement e) {
		buffer.append("TopCount(");
		buffer.append(e.getAttribute().getName());
		buffer.append(".Members, ");
		buffer.append(e.getCount());
		buffer.append(")");
	}

	public void visit(CompositeLevelVisitor composite) {
		// Each operand goes in its own parentheses so nested AND/OR trees keep their grouping
		// whatever MDX operator precedence is.
		buffer.append("(");
		composite.getFirst().visit(this);
		buffer.append(")");
		buffer.append(" AND ");
		buffer.append("(");
		composite.getSecond().visit(this);
		buffer.append(")");
	}

	public void visit(ElementPair e) {
		buffer.append("(");
		e.getFirst().visit(this);
		buffer.append(")");
		buffer.append(" OR ");
		buffer.append("(");
		e.getSecond().visit(this);
		buffer.append(")");
	}

	public void visit(MemberPredicate predicate) {
		// An empty member list is never written as "In {}". Equality against no members matches
		// nothing (1=0), and the negated form matches every member (1=1).
		if (predicate.getMembers().size() == 0) {
			if (predicate.isEqual()) {
				buffer.append("1=0");
			} else {
				buffer.append("1=1");
			}
			return;
		}
		boolean first = true;
		StringBuffer memberList = new StringBuffer();
		memberList.append("{");
		for ( Member m : predicate.getMembers() ) {
			if (!first) {
				memberList.append(",");
			}
			String formattedMember = formatMember(predicate, m);
			memberList.append(formattedMember);
			first=false;
		}
		memberList.append("}");
		ReportLevel level = predicate.getAttribute();
		buffer.append(MdxBuilder2.buildIsExpression(level,attribute,null));
		if ( !predicate.isEqual() ) {
			buffer.append(" Not");
		}
		buffer.append(" In ");
		buffer.append(memberList);
	}

	public void visit(BetweenFilter predicate) {
		// Needs at least two members and uses only the first two as range ends. Fewer than two
		// throws IndexOutOfBoundsException.
		String member1 = predicate.getMembers().get(0).getFormula();
		String member2 = predicate.getMembers().get(1).getFormula();
		// Checked only when assertions are enabled. Otherwise a null formula is appended as the
		// text "null".
		assert(member1 != null && member2 != null);
		ReportLevel level = predicate.getAttribute();
		buffer.append(MdxBuilder2.buildIsExpression(level,attribute,null));
		buffer.append(" In(");
		buffer.append(member1);
		buffer.append(" : ");
		buffer.append(member2);
		buffer.append(")");
	}
	/**
	 * Find the unique name of the first or last member of a level.
	 * 
	 * @param levelName
	 * @param first
	 * @return the unique name, or null if the level has no members
	 */
	private String findLevelMember(String levelName, boolean first) {
			// "First" and "last" follow the order in which getLevelMembers returns the level's
			// members.
			Cube cube = areaManager.getCube(context.getConnection(), context.getReport().getCube());
		Level level = areaManager.getHierarchyLevel(cube, levelName);
		List l = areaManager.getLevelMembers(context.getContent(), level);
		
		if ( l.size() == 0 ) {
			return null;
		}
		if ( first ) {
			return ((mondrian.olap.Member) l.get(0)).getUniqueName();
		} else {
			return ((mondrian.olap.Member) l.get(l.size()-1)).getUniqueName();
		}
	}
	/**
	 * Range from the first member of the level up to the given member.
	 * If the level has no members, the given member is used on both sides.
	 */
	public void visit(AfterFilter predicate) {
		String member2 = predicate.getMembers().get(0).getFormula();
		assert(member2 != null);
		ReportLevel level = predicate.getAttribute();
		
		String member1 = findLevelMember( level.getName(), true);
		// With no level members the range becomes member2 : member2, which holds one member.
		if (member1 == null) {
			member1 = member2;
		}
		
		
		
		buffer.append(MdxBuilder2.buildIsExpression(level,attribute,null));
		buffer.append(" In(");
		buffer.append(member1);
		buffer.append(" : ");
		buffer.append(member2);
		buffer.append(")");
	}

	public void visit(AfterPredicate predicate) {
		String member1 = predicate.getMembers().get(0).getFormula();
		assert(member1 != null);
		ReportLevel level = predicate.getAttribute();
		// Same fallback as visit(AfterFilter), but for the range end: an empty level gives
		// member1 : member1.
		String member2 = findLevelMember( level.getName(), false);
		if (member2 == null) {
			member2 = member1;
		}
		
		
		buffer.append(MdxBuilder2.buildIsExpression(level,attribute,null));
		buffer.append(" In(");
		buffer.append(member1);
		buffer.append(" : ");
		buffer.append(member2);
		buffer.append(")");
	}

	/**
	 * Escapes quotes for the MDX string and regular expression metacharacters.
	 */
	private String escapePattern(String text) {
		// The backslash must be escaped first. Otherwise the backslashes added by the later
		// replacements would be doubled again. Double quotes are doubled because the pattern goes
		// inside an MDX string literal.
		String out = text.
		replace("\\", "\\\\").
		replace("\"", "\"\"").
		replace("[", "\\[").
		replace("^","\\^").
		replace("$","\\$").
		replace(".","\\.").
		replace("|","\\|").
		replace("?","\\?").
		replace("*","\\*").
		replace("+","\\+").
		replace("(","\\(").
		replace(")","\\)").
		replace("{","\\{").
		replace("}","\\}");
		return out;
	}
	public void visit(ContainsPredicate predicate) {
		ReportLevel level = predicate.getAttribute();
		buffer.append(MdxBuilder2.buildIsExpression(level,attribute,null));
		buffer.append(".Caption");
		if ( !predicate.isContains() ) {
			buffer.append(" Not");
		}
		buffer.append(" Matches (");
		// (?i) makes the match case-insensitive. Each term is wrapped in .* to match anywhere in
		// the caption, and terms are joined by |, so any one term is enough. For example, terms
		// "a.b" and "c" give "(?i).*a\.b.*|.*c.*".
		buffer.append("\"(?i)");
		boolean first = true;
		for ( String contains : predicate.getContainsExpression() ) {
			if (!first) {
				buffer.append("|");
			}
			first = false;
			buffer.append(".*");
			String escaped = escapePattern(contains);
			buffer.append(escaped);
			buffer.append(".*");
		}
		buffer.append("\")");
	}

	public void visit(TimeAgoPredicate predicate) {
		Member member = predicate.getMembers().get(0);
		ReportLevel level = predicate.getAttribute();
		int offset = member.getPos().intValue();
		// The position counts periods back, so it is negated. A position of 3 gives offset -3.
		offset = -offset;
		String uniqueMemberName = MdxBuilder2.buildRelativeTimeMember(predicate.getAttribute(), predicate.getAttributeHelp(), offset);
		// A member already written by an earlier predicate of this writer is replaced by a
		// constant: 1=0 for equality, 1=1 for the negated form.
		if (isDuplicate(uniqueMemberName) == false) {
			buffer.append(MdxBuilder2.buildIsExpression(level,attribute,null));
			buffer.append(" In {");
			buffer.append(uniqueMemberName);
		buffer.append("}");
		} else {
			if ( predicate.isEqual() ) {
				buffer.append("1=0"); // never a visible member
			} else {
				buffer.append("1=1"); // always a visible member
			}
		}
		
	}
	public void visit(RelativeTimeFilter predicate) {
		Member member = predicate.getMembers().get(0);
		ReportLevel level = predicate.getAttribute();
		int offset = member.getPos().intValue();
		String uniqueMemberName = MdxBuilder2.buildRelativeTimeMember(predicate.getAttribute(), predicate.getAttributeHelp(), offset);
		if (isDuplicate(uniqueMemberName) == false) {
			buffer.append(MdxBuilder2.buildIsExpression(level,attribute,null));
			buffer.append(" In {");
			buffer.append(uniqueMemberName);
		buffer.append("}");
		} else {
			if ( predicate.isEqual() ) {
				buffer.append("1=0"); // never a visible member
			} else {
				buffer.append("1=1"); // always a visible member
			}
		}
	}

	public void visit(TimeRangeNextPredicate predicate) {
		Member member = predicate.getMembers().get(0);
		int offset = member.getPos().intValue();
		// Covers offsets 1 through the position, inclusive. A position of 3 gives offsets 1, 2 and
		// 3. A position of 0 or less writes no member and ends in a constant.
		int pos = 1;
		boolean first = true;
		ReportLevel level = predicate.getAttribute();
		while(pos <= offset) {
			String uniqueMemberName = MdxBuilder2.buildRelativeTimeMember(predicate.getAttribute(), predicate.getAttributeHelp(), pos);
		if (isDuplicate(uniqueMemberName) == false) {
				if (first) {
					buffer.append(MdxBuilder2.buildIsExpression(level,attribute,null));
					first=false;
					buffer.append(" In {");
				} else {
					buffer.append(",");
				}
				buffer.append(uniqueMemberName);
			}
			pos++;
		}
		// If first is still true, nothing was written and "In {" was never opened, so a constant
		// stands in its place.
		if ( !first ) {
			buffer.append("}");
		} else {
			if ( predicate.isEqual() ) {
				buffer.append("1=0"); // never a visible member
			} else {
				buffer.append("1=1"); // always a visible member
			}
		}
	}
	
	public void visit(TimeAgoFilter predicate) {
		Member member = predicate.getMembers().get(0);
		int offset = member.getPos().intValue();
		// Covers offsets from -position up to -1, excluding the current period. A position of 3
		// gives -3, -2 and -1.
		int pos = -offset;
		boolean first = true;
		ReportLevel level = predicate.getAttribute();
		while(pos < 0) {
			String uniqueMemberName = MdxBuilder2.buildRelativeTimeMember(predicate.getAttribute(), predicate.getAttributeHelp(), pos);
			if (isDuplicate(uniqueMemberName) == false) {
				if (first) {
					buffer.append(MdxBuilder2.buildIsExpression(level,attribute,null));
					first=false;
					buffer.append(" In {");
				} else {
					buffer.append(",");
				}
				buffer.append(uniqueMemberName);
			}
			pos++;
		}
		if ( !first ) {
			buffer.append("}");
		} else {
			if ( predicate.isEqual() ) {
				buffer.append("1=0"); // never a visible member
			} else {
				buffer.append("1=1"); // always a visible member
			}
		}
	}
	
	public void visit(TimeAgoPredicate2 predicate) {
		ReportLevel level = predicate.getAttribute();
		// Refers to the current period. Like the offsets, it is written only once per writer.
		String uniqueMemberName = MdxBuilder2.buildCurrentTimeMember(predicate.getAttribute(), predicate.getAttributeHelp());
		if (isDuplicate(uniqueMemberName) == false) {
			buffer.append(MdxBuilder2.buildIsExpression(level,attribute,null));
			buffer.append(" In {");
			buffer.append(uniqueMemberName);
		buffer.append("}");
		} else {
			if ( predicate.isEqual() ) {
				buffer.append("1=0"); // never a visible member
			} else {
				buffer.append("1=1"); // always a visible member
			}
		}
		
	}

	/**
	 * Uses the literal member formula when present, otherwise builds a
	 * relative time member from the member's position.
	 */
	private String formatMember(MemberPredicate pred, Member member) {
		if ( member.getFormula() != null ) {
			return member.getFormula();
		}
		// A member without a formula can only be built as a relative time member, which needs the
		// attribute help.
		if ( pred.getAttributeHelp() == null ) {
			throw new RuntimeException("Unable to generate dynamic time member for attribute: " + pred.getAttribute());
		}
		int periodCount = member.getPos().intValue();
		return MdxBuilder2.buildRelativeTimeMember(pred.getAttribute(), pred.getAttributeHelp(), periodCount);
	}
	/**
	 * Records the name and tells whether it was already seen.
	 * 
	 * @param uniqueName
	 * @return true if the name was seen before
	 */
	private boolean isDuplicate(String uniqueName) {
		// This check also records the name. The first call for a name returns false and every
		// later call returns true.
		boolean areadyProcessed = seenKeys.contains(uniqueName);
		if ( !areadyProcessed) {
			seenKeys.add(uniqueName);
		}
		return areadyProcessed;
	}
	/**
	 * Wrapped elements have no MDX form here. Reaching this method always throws.
	 */
	public void visit(ElementWrapper wrapper) {
		// intentionally left unimplemented
		throw new IllegalStateException();
	}
	
	
}
