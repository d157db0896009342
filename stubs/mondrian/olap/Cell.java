// Stand-in for the OLAP engine's mondrian.olap.Cell: a cell of a result.
package mondrian.olap;

public interface Cell {
    Object getValue();
    String getFormattedValue();
    String getCachedFormatString();
    boolean isNull();
    boolean isError();
    Object getPropertyValue(String propertyName);
    String getDrillThroughSQL(boolean extendedContext);
    boolean canDrillThrough();
    int getDrillThroughCount();
    Member getContextMember(Hierarchy hierarchy);
}
