/*
 * Keys a chart series by an array of OLAP members: a string of each member's unique name plus a
 * tilde drives equals and hashCode, while the label joins captions for display. compareTo walks
 * both member arrays in step and stops at the first deciding position, so it can report 0 for keys
 * whose strings differ.
 */
package com.calrodor.analyzer.report.render;

import com.calrodor.analyzer.schema.report.Attribute;
import com.calrodor.analyzer.schema.report.Measure;
import com.calrodor.analyzer.schema.report.SortOrderEnum;

import mondrian.olap.Member;

/**
 * This class is an immutable key for a list of members that identifies a 
 * series of measures.  It implements Comparable so that series are sorted
 * by member order, with measures sorted by their gembar metadata.
 */
public class SeriesKey implements Comparable {
  
  private static final long serialVersionUID = -5684840781458879937L;
  
  private String label;
  private String key;
  private Member[] members;
  private Attribute[] attributes;
  private ChartRenderer context;

  static final SeriesKey EMPTY = new SeriesKey(new Member[0], null, new Attribute[0]);
  
  public SeriesKey(Member[] members, ChartRenderer context, Attribute[] attributes) {
    this.members = members;
    this.attributes = attributes;
    this.context = context;
    StringBuffer sb = new StringBuffer();
    StringBuffer kb = new StringBuffer();
    boolean first = true;
    for (Member m : members) {
      // E.g. members [Time].[2020] and [Measures].[Sales] give the key
      // [Time].[2020]~[Measures].[Sales]~, and in multi-series mode the label 2020.
      kb.append(m.getUniqueName()).append("~");
      // The context is only consulted for measure members, so keys without measures, such as
      // EMPTY, work with a null context.
      if (!m.isMeasure() || !context.isMultiSeries()) {
        if (!first) {
          sb.append("~");
        }
        if (m.isMeasure()) {
          sb.append(context.getMemberMeasureLabel(m));
        } else {
          sb.append(m.getCaption());
        }
        first = false;
      }
    }
    label = sb.toString();
    key = kb.toString();
  }
  
  public int compareTo(Object o) {
    SeriesKey sk = (SeriesKey) o;
    // The other key must have at least as many members as this one.
    for (int i = 0; i < members.length; i++) {
      int r = 0;
      Member m1 = members[i];
      Member m2 = sk.getMembers()[i];
      
      // Special case - always sort measures based on gembar id and ordinal metadata properties
      if ( m1.isMeasure() && m2.isMeasure()) {
        Measure measure1 = context.getMeasure(m1);
        Measure measure2 = context.getMeasure(m2);
        
        r = measure1.getGembarId().compareTo(measure2.getGembarId());
        if ( r != 0 ) {
          return r;
        }
        
        int ordinal1 = measure1.getGembarOrdinal().intValue();
        int ordinal2 = measure2.getGembarOrdinal().intValue();
        
        if (ordinal1 == ordinal2) {
          return 0;
        } else if (ordinal1 < ordinal2) {
          return -1;
        } else {
          return 1;
        }
      }
      else {
        Comparable k1 = m1.getOrderKey();
        Comparable k2 = m2.getOrderKey();
        
        // Order keys are used when both exist; otherwise the members' own ordering decides, and a
        // tie falls back to comparing the parents.
        if (k1 != null && k2 != null) {
          r = k1.compareTo(k2);
        } else {
          r = m1.compareTo(m2);
        }
        
        if (r == 0) {
          r = m1.getParentMember().compareTo(m2.getParentMember());
        }
        
        if (r!=0) {
          // Descending order flips only non-measure comparisons, and only where an attribute
          // exists at that position: an r of 1 becomes -1.
          if (i < attributes.length && attributes[i].getSortOrderEnum() == SortOrderEnum.DESC) {
            r = -r;
          } 
          return r;
        }
      }
    }
    return 0;
  }
  
  @Override
  public String toString() {
    return label;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof SeriesKey)) {
      return false;
    }
    SeriesKey sk = (SeriesKey) obj;
    // Only the key string counts; label, attributes and context are ignored.
    return key.equals( sk.key );
  }
  
  @Override
  public int hashCode() {
    return key.hashCode();
  }
  
  public Member[] getMembers() {
    return members;
  }
  
  public Member getMeasure() {
    if ( members.length == 0 ) {
      return null;
    }
    // The measure, if any, is expected in the last position; otherwise null.
    Member m = members[members.length-1];
    if ( ! m.isMeasure() ) {
      return null;
    }
    return m;
  } 
  
  public Attribute[] getAttributes() {
    return attributes;
  }

  public String getKey() {
    return key;
  }

}
