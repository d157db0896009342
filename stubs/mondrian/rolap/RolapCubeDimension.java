// Stand-in for the OLAP engine's mondrian.rolap.RolapCubeDimension: a dimension as used in a cube. In
// the plain schema subset each dimension has exactly one hierarchy, so this object is also that
// hierarchy.
package mondrian.rolap;

import java.util.Arrays;
import java.util.List;

import mondrian.olap.Dimension;
import mondrian.olap.DimensionType;
import mondrian.olap.Hierarchy;
import mondrian.olap.Level;
import mondrian.olap.Member;

public class RolapCubeDimension implements Dimension, Hierarchy {
    final String name;
    final DimensionType dimensionType;
    final boolean measures;
    /** Position of this hierarchy in an evaluation context (Measures is 0). */
    final int index;
    RolapCubeLevel[] levels;
    List<RolapCubeLevel> levelList;
    RolapMember allMember;

    RolapCubeDimension(String name, DimensionType dimensionType, int index) {
        this.name = name;
        this.dimensionType = dimensionType;
        this.measures = dimensionType == DimensionType.MeasuresDimension;
        this.index = index;
    }

    void setLevels(RolapCubeLevel... levels) {
        this.levels = levels;
        this.levelList = Arrays.asList(levels);
    }

    /** The shared dimension this usage is based on: itself, as the schema subset has no shared dimensions. */
    public Dimension getDimension() { return this; }
    public String getUniqueName() { return "[" + name + "]"; }
    public String getName() { return name; }
    public String getCaption() { return name; }
    public String getDescription() { return null; }
    public boolean isVisible() { return true; }
    public Hierarchy[] getHierarchies() { return new Hierarchy[] {this}; }
    public boolean isMeasures() { return measures; }
    public DimensionType getDimensionType() { return dimensionType; }
    public Level[] getLevels() { return levels.clone(); }
    public boolean hasAll() { return allMember != null; }
    public Member getAllMember() { return allMember; }

    public Member getDefaultMember() {
        if (allMember != null) return allMember;
        List<RolapMember> top = levels[0].members;
        return top.isEmpty() ? null : top.get(0);
    }

    public String toString() { return getUniqueName(); }
}
