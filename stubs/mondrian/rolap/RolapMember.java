// Stand-in for the OLAP engine's member classes (mondrian.rolap.RolapMember and kin): one class for
// stored, All, measure and query-calculated members.
package mondrian.rolap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mondrian.olap.Annotation;
import mondrian.olap.Dimension;
import mondrian.olap.Hierarchy;
import mondrian.olap.Level;
import mondrian.olap.Literal;
import mondrian.olap.Member;
import mondrian.olap.Property;

public class RolapMember implements Member {
    final RolapCubeDimension hierarchy;
    final RolapCubeLevel level;
    final RolapMember parent;
    final String name;
    final String uniqueName;
    final Comparable<Object> key;
    final List<RolapMember> children = new ArrayList<>();
    final Map<String, Object> properties;
    Map<String, Annotation> annotations = Collections.emptyMap();
    /** Position in the hierarchy, parents before children, siblings by key. */
    int ordinal;
    /** Stored measures: fact column, aggregator and format string. */
    String column, aggregator, formatString;
    /** Query-calculated members: the expression, its solve order and its format (or null). */
    RolapQuery.Node expression, formatExpression;
    int solveOrder;

    @SuppressWarnings("unchecked")
    RolapMember(RolapCubeDimension hierarchy, RolapCubeLevel level, RolapMember parent, String name,
            String uniqueName, Object key, Map<String, Object> properties) {
        this.hierarchy = hierarchy;
        this.level = level;
        this.parent = parent;
        this.name = name;
        this.uniqueName = uniqueName;
        this.key = (Comparable<Object>) key;
        this.properties = properties;
    }

    public String getUniqueName() { return uniqueName; }
    public String getName() { return name; }
    public String getCaption() { return name; }
    public String getDescription() { return null; }
    public boolean isVisible() { return true; }
    public Dimension getDimension() { return hierarchy; }
    public Level getLevel() { return level; }
    public Hierarchy getHierarchy() { return hierarchy; }
    public Member getParentMember() { return parent; }
    public boolean isMeasure() { return hierarchy.measures; }
    public boolean isCalculated() { return expression != null; }
    public boolean isAll() { return level.isAll(); }
    public int getDepth() { return level.getDepth(); }
    public int getSolveOrder() { return solveOrder; }
    public Comparable getOrderKey() { return key; }
    public Map<String, Annotation> getAnnotationMap() { return annotations; }

    public Object getPropertyValue(String propertyName) {
        if (propertyName.equals(Property.FORMAT_EXP_PARSED.name)) {
            if (formatString != null) return new Literal(formatString);
            if (formatExpression != null && formatExpression.op.equals("str")) return new Literal(formatExpression.val);
            return null;
        }
        return properties.get(propertyName);
    }

    public String getPropertyFormattedValue(String propertyName) {
        Object value = getPropertyValue(propertyName);
        return value == null ? "" : value.toString();
    }

    /** Stored members by position in the hierarchy, others by unique name. */
    public int compareTo(Object o) {
        RolapMember m = (RolapMember) o;
        if (m.hierarchy == hierarchy && !isCalculated() && !m.isCalculated()) return Integer.compare(ordinal, m.ordinal);
        return uniqueName.compareTo(m.uniqueName);
    }

    /** The nearest stored member at or above this one (a calculated member's parent). */
    RolapMember dataMember() {
        RolapMember m = this;
        while (m != null && m.isCalculated()) m = m.parent;
        return m;
    }

    /** The ancestor at the given depth, this member if already there, null if shallower. */
    RolapMember ancestorAt(int depth) {
        RolapMember m = this;
        while (m != null && m.getDepth() > depth) m = m.parent;
        return m != null && m.getDepth() == depth ? m : null;
    }

    public String toString() { return uniqueName; }
}
