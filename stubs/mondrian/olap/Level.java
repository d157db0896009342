// Stand-in for the OLAP engine's mondrian.olap.Level: a level of a hierarchy; depth 0 is the All level.
package mondrian.olap;

import java.util.Map;

public interface Level extends OlapElement {
    int getDepth();
    Hierarchy getHierarchy();
    Level getChildLevel();
    Level getParentLevel();
    boolean isAll();
    LevelType getLevelType();
    Property[] getProperties();
    Map<String, Annotation> getAnnotationMap();
}
