// Stand-in for the OLAP engine's mondrian.rolap.RolapCubeLevel: a level as used in a cube, with the
// fact column its member keys come from.
package mondrian.rolap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mondrian.olap.Annotation;
import mondrian.olap.Dimension;
import mondrian.olap.Hierarchy;
import mondrian.olap.Level;
import mondrian.olap.LevelType;
import mondrian.olap.Property;

public class RolapCubeLevel implements Level {
    final RolapCubeDimension hierarchy;
    final String name;
    final int depth;
    final String column;
    final LevelType levelType;
    final boolean all;
    final Property[] properties;
    /** Fact column of each level property, by property name. */
    final Map<String, String> propertyColumns;
    final Map<String, Annotation> annotations;
    /** The level's members in hierarchy order. */
    final List<RolapMember> members = new ArrayList<>();

    RolapCubeLevel(RolapCubeDimension hierarchy, String name, int depth, String column, LevelType levelType,
            boolean all, Map<String, String> propertyColumns, Map<String, Annotation> annotations) {
        this.hierarchy = hierarchy;
        this.name = name;
        this.depth = depth;
        this.column = column;
        this.levelType = levelType;
        this.all = all;
        this.propertyColumns = propertyColumns;
        this.properties = propertyColumns.keySet().stream().map(Property::new).toArray(Property[]::new);
        this.annotations = annotations;
    }

    /**
     * Always false in this stub, so parent-child levels are not modelled; Mondrian returns true
     * for a level defined with a parent column.
     */
    public boolean isParentChild() { return false; }
    public String getUniqueName() { return hierarchy.getUniqueName() + ".[" + name + "]"; }
    public String getName() { return name; }
    public String getCaption() { return name; }
    public String getDescription() { return null; }
    /**
     * Always true here, while Mondrian takes a level's visibility from its schema definition.
     */
    public boolean isVisible() { return true; }
    public Dimension getDimension() { return hierarchy; }
    public int getDepth() { return depth; }
    public Hierarchy getHierarchy() { return hierarchy; }
    public boolean isAll() { return all; }
    public LevelType getLevelType() { return levelType; }
    public Property[] getProperties() { return properties; }
    public Map<String, Annotation> getAnnotationMap() { return annotations; }

    public Level getChildLevel() {
        int i = hierarchy.levelList.indexOf(this) + 1;
        return i < hierarchy.levels.length ? hierarchy.levels[i] : null;
    }

    public Level getParentLevel() {
        int i = hierarchy.levelList.indexOf(this) - 1;
        return i >= 0 ? hierarchy.levels[i] : null;
    }

    public String toString() { return getUniqueName(); }
}
