// Stand-in for the OLAP engine's mondrian.olap.ResourceLimitExceededException: a query exceeded a resource limit.
package mondrian.olap;

public class ResourceLimitExceededException extends RuntimeException {
    public ResourceLimitExceededException(String message) {
        super(message);
    }
}
