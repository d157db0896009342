// Stand-in for the OLAP engine's mondrian.olap.QueryTimeoutException: a query ran out of time.
package mondrian.olap;

public class QueryTimeoutException extends RuntimeException {
    public QueryTimeoutException(String message) {
        super(message);
    }
}
