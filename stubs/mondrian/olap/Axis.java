// Stand-in for the OLAP engine's mondrian.olap.Axis: an axis of a result.
package mondrian.olap;

import java.util.List;

public interface Axis {
    List<Position> getPositions();
}
