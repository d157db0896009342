// Stand-in for the OLAP engine's mondrian.olap.Role: an access role (the stand-in knows none; callers pass null).
package mondrian.olap;

public interface Role {
}
