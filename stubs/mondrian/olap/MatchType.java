// Stand-in for the OLAP engine's mondrian.olap.MatchType: how a child name is matched (type only).
package mondrian.olap;

public enum MatchType { EXACT }
