// Stand-in for the OLAP engine's mondrian.rolap.RolapCube: a cube over one fact table.
package mondrian.rolap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mondrian.olap.Annotation;
import mondrian.olap.Cube;
import mondrian.olap.Dimension;
import mondrian.olap.Role;
import mondrian.olap.Schema;
import mondrian.olap.SchemaReader;

public class RolapCube implements Cube {
    final RolapConnection connection;
    final String name, caption, table;
    final Map<String, Annotation> annotations;
    /** Measures first, then the dimensions in schema order; the list index is the context index. */
    final List<RolapCubeDimension> dimensions;
    /** Stored members (and the All members and measures) by lower-case unique name. */
    final Map<String, RolapMember> membersByName = new HashMap<>();
    /** The fact rows: each row's leaf member per hierarchy (index 0 unused) and its measure values. */
    final List<RolapMember[]> rowMembers = new ArrayList<>();
    final List<Object[]> rowValues = new ArrayList<>();

    RolapCube(RolapConnection connection, String name, String caption, String table,
            Map<String, Annotation> annotations, List<RolapCubeDimension> dimensions) {
        this.connection = connection;
        this.name = name;
        this.caption = caption;
        this.table = table;
        this.annotations = annotations;
        this.dimensions = dimensions;
    }

    public String getUniqueName() { return "[" + name + "]"; }
    public String getName() { return name; }
    public String getCaption() { return caption; }
    public String getDescription() { return null; }
    public boolean isVisible() { return true; }
    public Dimension getDimension() { return null; }
    public Schema getSchema() { return connection; }
    public Dimension[] getDimensions() { return dimensions.toArray(new Dimension[0]); }
    public SchemaReader getSchemaReader(Role role) { return connection; }
    public Map<String, Annotation> getAnnotationMap() { return annotations; }
    RolapCubeDimension hierarchy(String name) {
        for (RolapCubeDimension d : dimensions) if (d.name.equalsIgnoreCase(name)) return d;
        return null;
    }

    /** A stored member by its name parts; a leading All member part may be given or left out. */
    RolapMember lookup(List<String> parts) {
        RolapCubeDimension d = hierarchy(parts.get(0));
        if (d != null && parts.size() > 2 && d.allMember != null && d.allMember.name.equalsIgnoreCase(parts.get(1))) {
            parts = new ArrayList<>(parts);
            parts.remove(1);
        }
        return membersByName.get(RolapQuery.uniqueName(parts).toLowerCase());
    }

    public String toString() { return getUniqueName(); }
}
