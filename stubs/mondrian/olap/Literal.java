// Stand-in for the OLAP engine's mondrian.olap.Literal: a constant expression.
package mondrian.olap;

public class Literal implements Exp {
    private final Object value;

    public Literal(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
