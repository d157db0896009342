// Stand-in for the OLAP engine's mondrian.olap.Property: a member property (built-in ones and level properties).
package mondrian.olap;

public class Property {
    public static final Property NAME = new Property("NAME");
    public static final Property VISIBLE = new Property("$visible");
    public static final Property FORMAT_EXP_PARSED = new Property("FORMAT_EXP_PARSED");

    public final String name;

    public Property(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCaption() {
        return name;
    }

    public String getDescription() {
        return null;
    }
}
