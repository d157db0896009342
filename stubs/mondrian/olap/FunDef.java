// Stand-in for the OLAP engine's mondrian.olap.FunDef: a function definition (type only).
package mondrian.olap;

public interface FunDef {
}
