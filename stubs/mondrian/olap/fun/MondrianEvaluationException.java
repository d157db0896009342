// Stand-in for the OLAP engine's mondrian.olap.fun.MondrianEvaluationException: a value could not be evaluated.
package mondrian.olap.fun;

public class MondrianEvaluationException extends RuntimeException {
    public MondrianEvaluationException(String message) {
        super(message);
    }
}
