// Stand-in for the OLAP engine's mondrian.olap.Member: a member of a hierarchy (stored, All, measure or calculated).
package mondrian.olap;

import java.util.Map;

@SuppressWarnings("rawtypes")
public interface Member extends OlapElement, Comparable {
    enum MemberType { REGULAR, ALL, MEASURE, FORMULA, NULL }

    Level getLevel();
    Hierarchy getHierarchy();
    Member getParentMember();
    boolean isMeasure();
    boolean isCalculated();
    boolean isAll();
    int getDepth();
    int getSolveOrder();
    Comparable getOrderKey();
    Object getPropertyValue(String propertyName);
    String getPropertyFormattedValue(String propertyName);
    Map<String, Annotation> getAnnotationMap();
}
