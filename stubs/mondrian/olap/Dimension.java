// Stand-in for the OLAP engine's mondrian.olap.Dimension: a dimension of a cube.
package mondrian.olap;

public interface Dimension extends OlapElement {
    Hierarchy[] getHierarchies();
    boolean isMeasures();
    DimensionType getDimensionType();
}
