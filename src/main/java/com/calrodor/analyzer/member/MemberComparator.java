package com.calrodor.analyzer.member;

import mondrian.olap.Member;

/**
 * Orders sibling members by order key when both have one, otherwise by Member.compareTo.
 */
public class MemberComparator {

  public static int compareSiblingMembers( Member a, Member b ) {
    Comparable k1 = a.getOrderKey();
    Comparable k2 = b.getOrderKey();
    if ( k1 != null && k2 != null ) {
      return k1.compareTo( k2 );
    }
    return a.compareTo( b );
  }
}
