// Stand-in for the OLAP engine's mondrian.olap.SchemaReader: metadata look-ups of a connection or cube.
package mondrian.olap;

import java.util.List;

public interface SchemaReader {
    SchemaReader withLocus();
    Cube[] getCubes();
    List<Member> getLevelMembers(Level level, boolean includeCalculated);
    Member getMemberByUniqueName(List<Id.Segment> uniqueNameParts, boolean failIfNotFound);
    List<Dimension> getCubeDimensions(Cube cube);
    List<Hierarchy> getDimensionHierarchies(Dimension dimension);
    List<Level> getHierarchyLevels(Hierarchy hierarchy);
}
