// Stand-in for the OLAP engine's mondrian.olap.Hierarchy: a hierarchy of a dimension.
package mondrian.olap;

public interface Hierarchy extends OlapElement {
    Level[] getLevels();
    Member getDefaultMember();
    Member getAllMember();
    boolean hasAll();
}
