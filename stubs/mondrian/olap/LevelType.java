// Stand-in for the OLAP engine's mondrian.olap.LevelType: the kind of a level.
package mondrian.olap;

public enum LevelType { Regular, TimeYears, TimeQuarters, TimeMonths, TimeWeeks, TimeDays }
