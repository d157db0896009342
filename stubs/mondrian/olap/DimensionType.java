// Stand-in for the OLAP engine's mondrian.olap.DimensionType: the kind of a dimension.
package mondrian.olap;

public enum DimensionType { StandardDimension, TimeDimension, MeasuresDimension }
