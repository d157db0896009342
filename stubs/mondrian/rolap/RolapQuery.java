// Stand-in for the OLAP engine's query parser and mondrian.olap.Query: parses the MDX subset the
// project's builders emit (WITH sets and members, axes, NON EMPTY, FROM, WHERE) into a small tree of
// Nodes, resolved against the cube. Anything else fails here with a plain message.
package mondrian.rolap;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mondrian.olap.Query;

public class RolapQuery extends Query {
    /** A node of the parsed tree: op names the construct, val holds its constant, name or resolved object. */
    static final class Node {
        String op;
        Object val;
        final Node[] args;

        Node(String op, Object val, Node... args) {
            this.op = op;
            this.val = val;
            this.args = args;
        }
    }

    /** Functions by lower-case name, with their least and most argument counts. */
    private static final Map<String, int[]> FUNCTIONS = new HashMap<>();
    static {
        // Only these functions parse, and Descendants takes exactly a member and a level;
        // Mondrian's function table is far larger, and its Descendants also accepts a depth or a
        // flag.
        Object[][] f = {{"crossjoin", 2, 2}, {"nonemptycrossjoin", 2, 2}, {"union", 2, 2}, {"generate", 2, 2},
            {"exists", 2, 2}, {"filter", 2, 2}, {"order", 2, 5}, {"topcount", 2, 3}, {"head", 1, 2},
            {"descendants", 2, 2}, {"aggregate", 1, 2}, {"sum", 1, 2}, {"avg", 1, 2}, {"count", 1, 1},
            {"max", 1, 2}, {"min", 1, 2}, {"rank", 2, 3}, {"ancestor", 2, 2}, {"parallelperiod", 3, 3},
            {"isempty", 1, 1}};
        for (Object[] e : f) FUNCTIONS.put((String) e[0], new int[] {(Integer) e[1], (Integer) e[2]});
    }
    /**
     * Only these dotted properties are accepted; Mondrian also resolves others such as Children,
     * Parent and Name.
     */
    private static final List<String> PROPERTIES = Arrays.asList("currentmember", "members", "orderkey",
            "defaultmember", "prevmember", "caption", "calculatedchild");
    private static final List<String> FLAGS = Arrays.asList("asc", "desc", "basc", "bdesc");

    final RolapConnection connection;
    final String mdx;
    RolapCube cube;
    /** Named sets and calculated members of the WITH clause, by lower-case unique name. */
    final Map<String, Node> sets = new LinkedHashMap<>();
    final Map<String, RolapMember> members = new LinkedHashMap<>();
    final List<Node> axes = new ArrayList<>();
    final List<Boolean> nonEmpty = new ArrayList<>();
    Node slicer;
    volatile boolean canceled;

    private final List<Node> ids = new ArrayList<>();
    private final List<Object[]> memberDefs = new ArrayList<>();
    private List<String[]> toks;   // {type, text, line, column}; type is w(ord) i(d) n(umber) s(tring) p(unct) e(nd)
    private int at;

    RolapQuery(RolapConnection connection, String mdx) {
        this.connection = connection;
        this.mdx = mdx;
        toks = tokenize(mdx);
        parseStatement();
        resolve();
    }

    public void cancel() {
        canceled = true;
    }

    /**
     * Only echoes the query text, whereas Mondrian's explain prints the compiled plan of each
     * axis.
     */
    public void explain(PrintWriter pw) {
        pw.println(mdx);
    }

    // ---- names

    static String escape(String name) {
        return name.replace("]", "]]");
    }

    static String uniqueName(List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) b.append(b.length() == 0 ? "" : ".").append('[').append(escape(p)).append(']');
        return b.toString();
    }

    // ---- lexer

    private static List<String[]> tokenize(String s) {
        List<String[]> list = new ArrayList<>();
        int i = 0, line = 1, lineStart = 0, n = s.length();
        while (true) {
            while (i < n && (Character.isWhitespace(s.charAt(i)) || s.startsWith("//", i) || s.startsWith("--", i) || s.startsWith("/*", i))) {
                if (s.charAt(i) == '\n') { line++; lineStart = i + 1; }
                if (s.startsWith("/*", i)) { int e = s.indexOf("*/", i + 2); i = e < 0 ? n : e + 2; }
                else if (!Character.isWhitespace(s.charAt(i))) { while (i < n && s.charAt(i) != '\n') i++; }
                else i++;
            }
            String ln = String.valueOf(line), col = String.valueOf(i - lineStart + 1);
            if (i >= n) { list.add(new String[] {"e", "end of query", ln, col}); return list; }
            char c = s.charAt(i);
            int start = i;
            if (c == '[' || c == '\'' || c == '"') {
                char close = c == '[' ? ']' : c;
                StringBuilder b = new StringBuilder();
                for (i++; ; i++) {
                    if (i >= n) throw error("Missing closing " + close + " of text starting", ln, col);
                    if (s.charAt(i) == close) {
                        if (i + 1 < n && s.charAt(i + 1) == close) { b.append(close); i++; } else { i++; break; }
                    } else b.append(s.charAt(i));
                }
                list.add(new String[] {c == '[' ? "i" : "s", b.toString(), ln, col});
            } else if (Character.isLetter(c) || c == '_' || c == '$') {
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$')) i++;
                list.add(new String[] {"w", s.substring(start, i), ln, col});
            } else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
                if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                    i++;
                    if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
                    while (i < n && Character.isDigit(s.charAt(i))) i++;
                }
                list.add(new String[] {"n", s.substring(start, i), ln, col});
            } else if (s.startsWith("<>", i) || s.startsWith("<=", i) || s.startsWith(">=", i)) {
                list.add(new String[] {"p", s.substring(i, i + 2), ln, col});
                i += 2;
            } else if ("(){},.:=<>+-*/".indexOf(c) >= 0) {
                list.add(new String[] {"p", String.valueOf(c), ln, col});
                i++;
            } else {
                throw error("Unexpected character '" + c + "'", ln, col);
            }
        }
    }

    private static RuntimeException error(String message, String line, String column) {
        // Every parse error here is a plain RuntimeException, where Mondrian throws its own
        // MondrianException.
        return new RuntimeException(message + " at line " + line + ", column " + column + ".");
    }

    // ---- parser

    private String[] tok() { return toks.get(at); }

    private boolean isWord(String w) { return tok()[0].equals("w") && tok()[1].equalsIgnoreCase(w); }

    private boolean isWordAt(int k, String w) {
        String[] t = toks.get(Math.min(at + k, toks.size() - 1));
        return t[0].equals("w") && t[1].equalsIgnoreCase(w);
    }

    private boolean isPunct(String p) { return tok()[0].equals("p") && tok()[1].equals(p); }

    private RuntimeException unexpected() {
        String[] t = tok();
        return error("Syntax error: unexpected " + (t[0].equals("e") ? t[1] : "'" + t[1] + "'"), t[2], t[3]);
    }

    private void expectWord(String w) {
        if (!isWord(w)) throw unexpected();
        at++;
    }

    private void expectPunct(String p) {
        if (!isPunct(p)) throw unexpected();
        at++;
    }

    private void parseStatement() {
        if (isWord("with")) {
            at++;
            while (isWord("set") || isWord("member")) {
                boolean isSet = isWord("set");
                at++;
                List<String> name = parseName();
                expectWord("as");
                Node exp = parseFormula();
                if (isSet) {
                    sets.put(uniqueName(name).toLowerCase(), exp);
                    continue;
                }
                Node format = null;
                int solveOrder = 0;
                while (isPunct(",")) {
                    at++;
                    if (isWord("format_string")) {
                        at++;
                        expectPunct("=");
                        format = tok()[0].equals("s") ? new Node("str", toks.get(at++)[1]) : parseExpression();
                    } else if (isWord("solve_order")) {
                        at++;
                        expectPunct("=");
                        Node n = parseUnary();
                        if (n.op.equals("neg") && n.args[0].op.equals("num")) solveOrder = -((Double) n.args[0].val).intValue();
                        else if (n.op.equals("num")) solveOrder = ((Double) n.val).intValue();
                        else throw error("SOLVE_ORDER must be a number", tok()[2], tok()[3]);
                    } else throw unexpected();
                }
                memberDefs.add(new Object[] {name, exp, format, solveOrder});
            }
        }
        expectWord("select");
        while (!isWord("from")) {
            boolean ne = false;
            if (isWord("non") && isWordAt(1, "empty")) {
                at += 2;
                ne = true;
            }
            Node exp = parseExpression();
            expectWord("on");
            // Only COLUMNS followed by ROWS is accepted; Mondrian also allows numbered axes such
            // as AXIS(n) and further named axes such as PAGES.
            int axis = isWord("columns") ? 0 : isWord("rows") ? 1 : -1;
            if (axis != axes.size()) throw unexpected();
            at++;
            axes.add(exp);
            nonEmpty.add(ne);
            if (!isPunct(",")) break;
            at++;
        }
        expectWord("from");
        List<String> cubeName = parseName();
        for (RolapCube c : connection.cubes) if (c.name.equalsIgnoreCase(cubeName.get(0)) && cubeName.size() == 1) cube = c;
        if (cube == null) throw new RuntimeException("Cube '" + uniqueName(cubeName) + "' not found");
        if (isWord("where")) {
            at++;
            slicer = parseExpression();
        }
        if (!tok()[0].equals("e")) throw unexpected();
    }

    /** A compound name: [a].[b] or plain words. */
    private List<String> parseName() {
        List<String> name = new ArrayList<>();
        do {
            if (!tok()[0].equals("i") && !tok()[0].equals("w")) throw unexpected();
            name.add(tok()[1]);
            at++;
        } while (isPunct(".") && at++ > 0);
        return name;
    }

    /** A quoted formula (parsed on its own) or an unquoted expression. */
    private Node parseFormula() {
        if (!tok()[0].equals("s")) return parseExpression();
        List<String[]> saved = toks;
        int savedAt = at + 1;
        toks = tokenize(tok()[1]);
        at = 0;
        Node n = parseExpression();
        if (!tok()[0].equals("e")) throw unexpected();
        toks = saved;
        at = savedAt;
        return n;
    }

    Node parseExpression() {
        Node n = parseAnd();
        while (isWord("or")) {
            at++;
            n = new Node("or", null, n, parseAnd());
        }
        return n;
    }

    private Node parseAnd() {
        Node n = parseNot();
        while (isWord("and")) {
            at++;
            n = new Node("and", null, n, parseNot());
        }
        return n;
    }

    private Node parseNot() {
        if (isWord("not")) {
            at++;
            return new Node("not", null, parseNot());
        }
        Node n = parseAdditive();
        boolean not = isWord("not") && (isWordAt(1, "in") || isWordAt(1, "is") || isWordAt(1, "matches"));
        if (not) at++;
        if (isWord("in") || isWord("is") || isWord("matches")) {
            String op = tok()[1].toLowerCase();
            at++;
            n = new Node(op, null, n, parseAdditive());
        } else if (not) {
            throw unexpected();
        } else if (tok()[0].equals("p") && Arrays.asList("=", "<>", "<", ">", "<=", ">=").contains(tok()[1])) {
            String op = tok()[1];
            at++;
            n = new Node(op, null, n, parseAdditive());
        }
        return not ? new Node("not", null, n) : n;
    }

    private Node parseAdditive() {
        Node n = parseMultiplicative();
        while (isPunct("+") || isPunct("-")) {
            String op = tok()[1];
            at++;
            n = new Node(op, null, n, parseMultiplicative());
        }
        return n;
    }

    private Node parseMultiplicative() {
        Node n = parseUnary();
        while (isPunct("*") || isPunct("/")) {
            String op = tok()[1];
            at++;
            n = new Node(op, null, n, parseUnary());
        }
        return n;
    }

    private Node parseUnary() {
        if (isPunct("-")) {
            at++;
            return new Node("neg", null, parseUnary());
        }
        if (isPunct("+")) {
            at++;
            return parseUnary();
        }
        Node n = parsePostfix();
        if (isPunct(":")) {
            at++;
            n = new Node("range", null, n, parsePostfix());
        }
        return n;
    }

    private Node parsePostfix() {
        Node n = parsePrimary();
        while (isPunct(".")) {
            at++;
            String[] t = tok();
            String word = t[1].toLowerCase();
            if (t[0].equals("w") && PROPERTIES.contains(word)) {
                at++;
                if (word.equals("calculatedchild")) {
                    expectPunct("(");
                    if (!tok()[0].equals("s")) throw unexpected();
                    Node name = new Node("str", tok()[1]);
                    at++;
                    expectPunct(")");
                    n = new Node("prop", word, n, name);
                } else {
                    n = new Node("prop", word, n);
                }
            } else if (n.op.equals("id") && t[0].equals("i")) {
                at++;
                @SuppressWarnings("unchecked")
                List<String> parts = (List<String>) n.val;
                parts.add(t[1]);
            } else {
                throw error("Unknown property or function '" + t[1] + "'", t[2], t[3]);
            }
        }
        return n;
    }

    private Node parsePrimary() {
        String[] t = tok();
        switch (t[0]) {
            case "n":
                at++;
                try {
                    return new Node("num", Double.valueOf(t[1]));
                } catch (NumberFormatException e) {
                    throw error("Bad number '" + t[1] + "'", t[2], t[3]);
                }
            case "s":
                at++;
                return new Node("str", t[1]);
            case "i": {
                at++;
                Node id = new Node("id", new ArrayList<>(Arrays.asList(t[1])));
                ids.add(id);
                return id;
            }
            case "w": {
                at++;
                String word = t[1].toLowerCase();
                if (isPunct("(")) {
                    int[] arity = FUNCTIONS.get(word);
                    if (arity == null) throw error("Unknown function '" + t[1] + "'", t[2], t[3]);
                    at++;
                    List<Node> args = parseList(")");
                    if (args.size() < arity[0] || args.size() > arity[1])
                        throw error("Function '" + t[1] + "' does not take " + args.size() + " arguments", t[2], t[3]);
                    return new Node("fn", word, args.toArray(new Node[0]));
                }
                if (FLAGS.contains(word)) return new Node("flag", word);
                if (FUNCTIONS.containsKey(word) || isReserved(word)) throw error("Syntax error: unexpected '" + t[1] + "'", t[2], t[3]);
                Node id = new Node("id", new ArrayList<>(Arrays.asList(t[1])));
                ids.add(id);
                return id;
            }
            case "p":
                if (t[1].equals("(")) {
                    at++;
                    List<Node> args = parseList(")");
                    return args.size() == 1 ? args.get(0) : new Node("tuple", null, args.toArray(new Node[0]));
                }
                if (t[1].equals("{")) {
                    at++;
                    return new Node("braces", null, parseList("}").toArray(new Node[0]));
                }
            default:
                throw unexpected();
        }
    }

    private static boolean isReserved(String word) {
        return Arrays.asList("select", "from", "where", "with", "on", "as", "and", "or", "not", "in", "is", "matches",
                "member", "set", "columns", "rows", "non", "empty").contains(word);
    }

    /** Comma-separated expressions up to the closing punctuation (the opening one is consumed). */
    private List<Node> parseList(String close) {
        List<Node> list = new ArrayList<>();
        if (isPunct(close)) {
            at++;
            return list;
        }
        do {
            list.add(parseExpression());
        } while (isPunct(",") && at++ > 0);
        expectPunct(close);
        return list;
    }

    // ---- resolution against the cube

    @SuppressWarnings("unchecked")
    private void resolve() {
        for (Object[] def : memberDefs) {
            List<String> name = (List<String>) def[0];
            RolapCubeDimension h = cube.hierarchy(name.get(0));
            if (h == null || name.size() < 2) throw notFound(name);
            RolapMember parent = name.size() > 2 ? cube.lookup(name.subList(0, name.size() - 1)) : h.allMember;
            if (name.size() > 2 && parent == null) throw notFound(name.subList(0, name.size() - 1));
            RolapCubeLevel level = parent == null ? h.levels[0]
                    : parent.getLevel().getChildLevel() != null ? (RolapCubeLevel) parent.getLevel().getChildLevel() : parent.level;
            RolapMember m = new RolapMember(h, level, parent, name.get(name.size() - 1), uniqueName(name), null, new HashMap<>());
            m.expression = (Node) def[1];
            m.formatExpression = (Node) def[2];
            m.solveOrder = (Integer) def[3];
            members.put(m.uniqueName.toLowerCase(), m);
        }
        for (Node id : ids) {
            List<String> parts = (List<String>) id.val;
            String key = uniqueName(parts).toLowerCase();
            RolapCubeDimension h = cube.hierarchy(parts.get(0));
            if (parts.size() == 1 && sets.containsKey(key)) {
                id.op = "setref";
                id.val = key;
            } else if (members.containsKey(key)) {
                id.op = "member";
                id.val = members.get(key);
            } else if (h == null) {
                throw notFound(parts);
            } else if (parts.size() == 1) {
                id.op = "hier";
                id.val = h;
            } else {
                id.op = "member";
                // A member name that resolves to nothing becomes the null member here, whereas
                // Mondrian by default reports it as not found unless its
                // ignoreInvalidMembersDuringQuery property is set.
                id.val = cube.lookup(parts);
                if (parts.size() == 2)
                    for (RolapCubeLevel l : h.levels)
                        if (l.name.equalsIgnoreCase(parts.get(1)) && !l.isAll()) {
                            id.op = "level";
                            id.val = l;
                        }
                // An unknown member of a dimension is the null member; an unknown measure is an error.
                if (id.val == null && h.measures) throw notFound(parts);
            }
        }
    }

    private RuntimeException notFound(List<String> parts) {
        // A plain RuntimeException here, where Mondrian throws a MondrianException.
        return new RuntimeException("MDX object '" + uniqueName(parts) + "' not found in cube '" + cube.name + "'");
    }
}
