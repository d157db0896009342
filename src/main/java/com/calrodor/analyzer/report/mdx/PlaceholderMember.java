/*
 * Stands in for a Mondrian member when only a unique name and a level are known. Only the unique
 * name, caption, level and hierarchy return real data: the caption is the unique name, and the
 * hierarchy comes from the level. Many other lookups throw IllegalStateException, the setters do
 * nothing, flag queries answer false and numeric ones answer 0.
 */
package com.calrodor.analyzer.report.mdx;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mondrian.olap.Annotation;
import mondrian.olap.Dimension;
import mondrian.olap.Exp;
import mondrian.olap.Hierarchy;
import mondrian.olap.Id;
import mondrian.olap.Level;
import mondrian.olap.MatchType;
import mondrian.olap.Member;
import mondrian.olap.OlapElement;
import mondrian.olap.Property;
import mondrian.olap.SchemaReader;

public class PlaceholderMember implements Serializable, mondrian.olap.Member {
	
	private static final long serialVersionUID = -5608597929285660500L;
	private String uniqueName;
	private Level level;
	
	public PlaceholderMember(String uniqueName, Level level) {
		this.uniqueName = uniqueName;
		this.level = level;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public String getName() {
		// The plain name is not kept, so callers have to use getUniqueName or getCaption.
		throw new IllegalStateException();
	}

	public String getDescription() {
		throw new IllegalStateException();
	}

	public OlapElement lookupChild(SchemaReader reader, Id.Segment segment,
			MatchType matchType) {
		throw new IllegalStateException();
	}

	public String getQualifiedName() {
		throw new IllegalStateException();
	}

	/**
	 * The caption equals the unique name, so displayed text matches the text used in MDX.
	 */
	public String getCaption() {
		return uniqueName;
	}
	
	public Dimension getDimension() {
		throw new IllegalStateException();
	}

	/**
	 * Every placeholder compares equal to any object, so a stable sort leaves placeholders in
	 * their input order.
	 */
	public int compareTo(Object obj) {
		return 0;
	}

	public Map<String, Annotation> getAnnotationMap() {
		throw new IllegalStateException();
	}

	public Member getParentMember() {
		throw new IllegalStateException();
	}

	public Level getLevel() {
		return level;
	}

	/**
	 * The hierarchy is not stored; it is read from the stored level on each call.
	 */
	public Hierarchy getHierarchy() {
		return level.getHierarchy();
	}

	public String getParentUniqueName() {
		throw new IllegalStateException();
	}

	public MemberType getMemberType() {
		throw new IllegalStateException();
	}

	public boolean isParentChildLeaf() {
		return false;
	}

	/**
	 * Name and property setters accept their arguments and discard them.
	 */
	public void setName(String name) {		
	}

	public boolean isAll() {
		return false;
	}

	public boolean isMeasure() {
		return false;
	}

	public boolean isNull() {
		return false;
	}

	public boolean isChildOrEqualTo(Member member) {
		return false;
	}

	public boolean isCalculated() {
		return false;
	}

	public boolean isEvaluated() {
		return false;
	}

	public int getSolveOrder() {
		return 0;
	}

	public Exp getExpression() {
		throw new IllegalStateException();
	}

	public List<Member> getAncestorMembers() {
		throw new IllegalStateException();
	}

	public boolean isCalculatedInQuery() {
		return false;
	}

	public Object getPropertyValue(String propertyName) {
		throw new IllegalStateException();
	}

	public Object getPropertyValue(String propertyName, boolean matchCase) {
		throw new IllegalStateException();
	}

	public String getPropertyFormattedValue(String propertyName) {
		throw new IllegalStateException();
	}

	public void setProperty(String name, Object value) {		
	}

	public Property[] getProperties() {
		throw new IllegalStateException();
	}

	public int getOrdinal() {
		return 0;
	}

	public Comparable getOrderKey() {
		throw new IllegalStateException();
	}

	public boolean isHidden() {
		return false;
	}

	public int getDepth() {
		return 0;
	}

	public Member getDataMember() {
		throw new IllegalStateException();
	}

	/**
	 * No localized text exists, so null is returned for any property and locale.
	 */
	public String getLocalized(LocalizedProperty property, Locale locale) {
		return null;
	}

	public boolean isVisible() {
		return false;
	}
}
