// Stand-in for the OLAP engine's mondrian.olap.Id: identifiers; a Segment is one bracketed name part.
package mondrian.olap;

public class Id {
    public static class Segment {
        public final String name;

        public Segment(String name) {
            this.name = name;
        }

        /** The bracketed form, e.g. "[Product]". */
        public String toString() {
            return "[" + name.replace("]", "]]") + "]";
        }
    }
}
