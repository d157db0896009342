// Stand-in for the OLAP engine's mondrian.olap.Exp: an expression (type only).
package mondrian.olap;

public interface Exp {
}
