// Stand-in for the OLAP engine's mondrian.rolap.RolapUtil: the caption of the null member (its class is also a log category).
package mondrian.rolap;

public class RolapUtil {
    public static String mdxNullLiteral() {
        return "#null";
    }
}
