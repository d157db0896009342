// Stand-in for the OLAP engine's mondrian.olap.OlapElement: the common getters of schema elements.
package mondrian.olap;

public interface OlapElement {
    String getUniqueName();
    String getName();
    String getCaption();
    String getDescription();
    boolean isVisible();
    Dimension getDimension();

    enum LocalizedProperty { CAPTION, DESCRIPTION }
}
