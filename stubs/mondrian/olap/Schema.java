// Stand-in for the OLAP engine's mondrian.olap.Schema: a loaded schema.
package mondrian.olap;

public interface Schema {
    String getName();
    String getId();
}
