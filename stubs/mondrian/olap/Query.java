// Stand-in for the OLAP engine's mondrian.olap.Query: a parsed MDX query.
package mondrian.olap;

import java.io.PrintWriter;

public abstract class Query {
    /** Makes a running execute of this query stop with an exception. */
    public abstract void cancel();

    /** Prints the query plan. */
    public abstract void explain(PrintWriter pw);
}
