// Stand-in for the OLAP engine's mondrian.olap.Annotation: a named annotation of a schema element.
package mondrian.olap;

public interface Annotation {
    Object getValue();
}
