// Stand-in for the OLAP engine's mondrian.olap.Cube: a cube of a schema.
package mondrian.olap;

import java.util.Map;

public interface Cube extends OlapElement {
    Schema getSchema();
    Dimension[] getDimensions();
    SchemaReader getSchemaReader(Role role);
    Map<String, Annotation> getAnnotationMap();
}
