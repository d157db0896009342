// Stand-in for the OLAP engine's mondrian.olap.Util: the newline, the null cell value and identifier parsing.
package mondrian.olap;

import java.util.ArrayList;
import java.util.List;

public class Util {
    public static final String nl = System.getProperty("line.separator");

    /** Value of an empty cell where a non-null marker is wanted. */
    public static final Object nullValue = new Object() {
        public String toString() {
            return "#null";
        }
    };

    /** Splits "[A].[B]" (or "A.B") into its name parts. */
    public static List<Id.Segment> parseIdentifier(String s) {
        List<Id.Segment> list = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            StringBuilder b = new StringBuilder();
            if (s.charAt(i) == '[') {
                for (i++; i < s.length(); i++) {
                    char c = s.charAt(i);
                    if (c == ']') {
                        if (i + 1 < s.length() && s.charAt(i + 1) == ']') { b.append(']'); i++; } else { i++; break; }
                    } else b.append(c);
                }
            } else {
                for (; i < s.length() && s.charAt(i) != '.'; i++) b.append(s.charAt(i));
            }
            list.add(new Id.Segment(b.toString().trim()));
            if (i < s.length() && s.charAt(i) == '.') i++;
            else if (i < s.length()) throw new IllegalArgumentException("Bad identifier: " + s);
        }
        return list;
    }
}
