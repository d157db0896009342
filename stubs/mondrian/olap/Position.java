// Stand-in for the OLAP engine's mondrian.olap.Position: a tuple on an axis.
package mondrian.olap;

import java.util.List;

public interface Position extends List<Member> {
}
