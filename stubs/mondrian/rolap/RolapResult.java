// Stand-in for the OLAP engine's mondrian.rolap.RolapResult (and its axes, positions and cells):
// evaluates a parsed query over the cube's fact rows. A stored measure aggregates the fact rows that
// match every member of the cell's tuple; calculated members apply by solve order. Nothing is cached
// beyond the named sets of one execution.
package mondrian.rolap;

import java.text.DecimalFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mondrian.olap.Axis;
import mondrian.olap.Cell;
import mondrian.olap.Hierarchy;
import mondrian.olap.Literal;
import mondrian.olap.Member;
import mondrian.olap.Position;
import mondrian.olap.Property;
import mondrian.olap.Result;
import mondrian.olap.fun.MondrianEvaluationException;
import mondrian.rolap.RolapQuery.Node;

public class RolapResult implements Result {
    private static final List<String> SET_FUNCTIONS = Arrays.asList("crossjoin", "nonemptycrossjoin", "union",
            "generate", "exists", "filter", "order", "topcount", "head", "descendants");
    private static final List<String> MEMBER_PROPERTIES = Arrays.asList("currentmember", "defaultmember",
            "prevmember", "calculatedchild");

    private final RolapQuery query;
    private final RolapCube cube;
    /** The context outside any axis: default members, overridden by a one-tuple slicer. */
    private RolapMember[] base;
    /** A slicer of several tuples: fact rows must match one of them. */
    private List<RolapMember[]> slicerTuples;
    private final Map<String, List<RolapMember[]>> namedSets = new HashMap<>();
    private int depth;
    private final Axis[] axes;
    private final List<RolapCell> cells = new ArrayList<>();

    RolapResult(RolapQuery query) {
        this.query = query;
        this.cube = query.cube;
        base = new RolapMember[cube.dimensions.size()];
        for (RolapCubeDimension d : cube.dimensions) base[d.index] = (RolapMember) d.getDefaultMember();
        if (query.slicer != null) {
            List<RolapMember[]> slicer = set(query.slicer, base);
            if (slicer.size() == 1) base = with(base, slicer.get(0));
            else slicerTuples = slicer;
        }
        List<List<RolapMember[]>> tuples = new ArrayList<>();
        for (Node axis : query.axes) tuples.add(set(axis, base));
        // The full grid, then the Non Empty axes drop positions whose cells are all empty.
        int cols = tuples.isEmpty() ? 1 : tuples.get(0).size(), rows = tuples.size() < 2 ? 1 : tuples.get(1).size();
        RolapCell[][] grid = new RolapCell[cols][rows];
        boolean[] colUsed = new boolean[cols], rowUsed = new boolean[rows];
        for (int c = 0; c < cols; c++) {
            for (int r = 0; r < rows; r++) {
                RolapMember[] ctx = base;
                if (tuples.size() > 0) ctx = with(ctx, tuples.get(0).get(c));
                if (tuples.size() > 1) ctx = with(ctx, tuples.get(1).get(r));
                grid[c][r] = new RolapCell(ctx, cell(ctx));
                if (grid[c][r].value != null) colUsed[c] = rowUsed[r] = true;
            }
        }
        List<Integer> keptCols = kept(cols, colUsed, tuples.size() > 0 && query.nonEmpty.get(0));
        List<Integer> keptRows = kept(rows, rowUsed, tuples.size() > 1 && query.nonEmpty.get(1));
        for (int r : keptRows) for (int c : keptCols) cells.add(grid[c][r]);
        axes = new Axis[tuples.size()];
        for (int a = 0; a < axes.length; a++) {
            List<Position> positions = new ArrayList<>();
            for (int i : a == 0 ? keptCols : keptRows) positions.add(new RolapPosition(tuples.get(a).get(i)));
            axes[a] = () -> positions;
        }
    }

    private static List<Integer> kept(int n, boolean[] used, boolean nonEmpty) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < n; i++) if (used[i] || !nonEmpty) list.add(i);
        return list;
    }

    public Axis[] getAxes() {
        return axes;
    }

    public Cell getCell(int[] pos) {
        int cols = axes.length == 0 ? 1 : axes[0].getPositions().size();
        return cells.get((pos.length > 0 ? pos[0] : 0) + (pos.length > 1 ? pos[1] * cols : 0));
    }

    // ---- contexts

    private static RolapMember[] with(RolapMember[] ctx, RolapMember... tuple) {
        RolapMember[] c = ctx.clone();
        for (RolapMember m : tuple) c[m.hierarchy.index] = m;
        return c;
    }

    /** The value of a full context: the calculated member of highest solve order, else the fact rows. */
    private Object cell(RolapMember[] ctx) {
        // Throws a plain RuntimeException, where Mondrian throws its QueryCanceledException; the
        // flag is checked only when a cell is evaluated.
        if (query.canceled) throw new RuntimeException("Query canceled");
        RolapMember calc = null;
        for (RolapMember m : ctx) {
            if (m == null) return null;
            if (m.isCalculated() && (calc == null || m.solveOrder > calc.solveOrder)) calc = m;
        }
        if (calc != null) {
            if (++depth > 200) throw new MondrianEvaluationException("Infinite recursion while evaluating " + calc.uniqueName);
            try {
                // While its formula runs, the calculated member's hierarchy is at its default member.
                return value(calc.expression, with(ctx, (RolapMember) calc.hierarchy.getDefaultMember()));
            } finally {
                depth--;
            }
        }
        RolapMember measure = ctx[0];
        int col = cube.dimensions.get(0).levels[0].members.indexOf(measure);
        List<Object> values = new ArrayList<>();
        for (int r : matchingRows(ctx)) {
            Object v = cube.rowValues.get(r)[col];
            if (v != null) values.add(v);
        }
        if (values.isEmpty()) return null;
        // Only count, sum, avg, min and max are handled; Mondrian's distinct-count aggregator
        // reaches the default branch and fails here.
        switch (measure.aggregator) {
            case "count":
                return values.size();
            case "sum": case "avg": {
                double sum = 0;
                for (Object v : values) sum += ((Number) v).doubleValue();
                return measure.aggregator.equals("sum") ? sum : sum / values.size();
            }
            case "min": case "max": {
                double x = ((Number) values.get(0)).doubleValue();
                for (Object v : values)
                    x = measure.aggregator.equals("min") ? Math.min(x, ((Number) v).doubleValue()) : Math.max(x, ((Number) v).doubleValue());
                return x;
            }
            default:
                throw new MondrianEvaluationException("Unknown aggregator '" + measure.aggregator + "' of " + measure.uniqueName);
        }
    }

    /** Fact rows matching each non-All member of the context (and one of a compound slicer's tuples). */
    private List<Integer> matchingRows(RolapMember[] ctx) {
        List<Integer> rows = new ArrayList<>();
        for (int r = 0; r < cube.rowMembers.size(); r++) {
            RolapMember[] leaves = cube.rowMembers.get(r);
            boolean ok = matches(leaves, ctx);
            if (ok && slicerTuples != null) {
                ok = false;
                for (RolapMember[] t : slicerTuples) ok |= matches(leaves, t);
            }
            if (ok) rows.add(r);
        }
        return rows;
    }

    private static boolean matches(RolapMember[] leaves, RolapMember[] members) {
        for (RolapMember m : members)
            if (!m.hierarchy.measures && !m.isAll() && leaves[m.hierarchy.index].ancestorAt(m.getDepth()) != m) return false;
        return true;
    }

    // ---- expressions

    private static boolean isMember(Node n) {
        return n.op.equals("member") || n.op.equals("hier") || (n.op.equals("prop") && MEMBER_PROPERTIES.contains(n.val))
                || (n.op.equals("fn") && (n.val.equals("ancestor") || n.val.equals("parallelperiod")));
    }

    private static boolean isSet(Node n) {
        return n.op.equals("setref") || n.op.equals("braces") || n.op.equals("range")
                || (n.op.equals("fn") && SET_FUNCTIONS.contains(n.val)) || (n.op.equals("prop") && n.val.equals("members"));
    }

    private Object value(Node n, RolapMember[] ctx) {
        if (isMember(n)) {
            RolapMember m = member(n, ctx);
            return m == null ? null : cell(with(ctx, m));
        }
        Node[] a = n.args;
        switch (n.op) {
            case "num": case "str":
                return n.val;
            case "tuple": {
                RolapMember[] t = tuple(n, ctx);
                return t == null ? null : cell(with(ctx, t));
            }
            case "neg": {
                Number x = number(value(a[0], ctx));
                return x == null ? null : -x.doubleValue();
            }
            case "+": case "-": case "*": case "/": {
                Number x = number(value(a[0], ctx)), y = number(value(a[1], ctx));
                if (x == null && y == null) return null;
                if (n.op.equals("+")) return (x == null ? 0 : x.doubleValue()) + (y == null ? 0 : y.doubleValue());
                if (n.op.equals("-")) return (x == null ? 0 : x.doubleValue()) - (y == null ? 0 : y.doubleValue());
                if (x == null || y == null) return null;
                return n.op.equals("*") ? x.doubleValue() * y.doubleValue() : x.doubleValue() / y.doubleValue();
            }
            case "=": case "<>": case "<": case ">": case "<=": case ">=": {
                Object x = value(a[0], ctx), y = value(a[1], ctx);
                if (x == null || y == null) return false;
                int c = compare(x, y);
                switch (n.op) {
                    case "=": return c == 0;
                    case "<>": return c != 0;
                    case "<": return c < 0;
                    case ">": return c > 0;
                    case "<=": return c <= 0;
                    default: return c >= 0;
                }
            }
            case "and":
                return bool(value(a[0], ctx)) && bool(value(a[1], ctx));
            case "or":
                return bool(value(a[0], ctx)) || bool(value(a[1], ctx));
            case "not":
                return !bool(value(a[0], ctx));
            case "is":
                return member(a[0], ctx) == member(a[1], ctx);
            case "in": {
                RolapMember[] x = tuple(a[0], ctx);
                if (x == null) return false;
                List<RolapMember> t = Arrays.asList(x);
                for (RolapMember[] u : set(a[1], ctx)) if (Arrays.asList(u).equals(t)) return true;
                return false;
            }
            case "matches": {
                Object x = value(a[0], ctx), y = value(a[1], ctx);
                return x != null && y != null && x.toString().matches(y.toString());
            }
            case "prop": {
                RolapMember m = member(a[0], ctx);
                if (m == null) return null;
                if (n.val.equals("caption")) return m.getCaption();
                if (n.val.equals("orderkey")) return m.key;
                break;
            }
            case "fn":
                return function(n, ctx);
            default:
        }
        throw new RuntimeException("Expected a value, found " + describe(n));
    }

    private Object function(Node n, RolapMember[] ctx) {
        Node[] a = n.args;
        String f = (String) n.val;
        if (f.equals("isempty")) return value(a[0], ctx) == null;
        if (f.equals("rank")) {
            RolapMember[] x = tuple(a[0], ctx);
            if (x == null) return 0;
            List<RolapMember> t = Arrays.asList(x);
            List<RolapMember[]> s = set(a[1], ctx);
            int index = -1;
            for (int i = 0; i < s.size() && index < 0; i++) if (Arrays.asList(s.get(i)).equals(t)) index = i;
            if (index < 0 || a.length < 3) return index + 1;
            Object v = value(a[2], with(ctx, s.get(index)));
            int rank = 1;
            for (RolapMember[] u : s) if (compare(value(a[2], with(ctx, u)), v) > 0) rank++;
            return rank;
        }
        List<RolapMember[]> s = set(a[0], ctx);
        if (f.equals("count")) return s.size();
        if (f.equals("aggregate") && a.length == 1 && ctx[0].isCalculated())
            throw new MondrianEvaluationException("Could not find an aggregator in the current evaluation context");
        String agg = f.equals("aggregate") ? (a.length == 1 ? ctx[0].aggregator : "sum") : f;
        List<Double> values = new ArrayList<>();
        for (RolapMember[] t : s) {
            Number v = number(a.length > 1 ? value(a[1], with(ctx, t)) : cell(with(ctx, t)));
            if (v != null) values.add(v.doubleValue());
        }
        if (values.isEmpty()) return null;
        switch (agg) {
            case "max": return Collections.max(values);
            case "min": return Collections.min(values);
            default: {
                double sum = 0;
                for (double v : values) sum += v;
                return agg.equals("avg") ? sum / values.size() : sum;
            }
        }
    }

    private RolapMember member(Node n, RolapMember[] ctx) {
        Node[] a = n.args;
        switch (n.op) {
            case "member":
                return (RolapMember) n.val;
            case "hier":
                return ctx[((RolapCubeDimension) n.val).index];
            case "prop":
                switch ((String) n.val) {
                    case "currentmember":
                        return ctx[hierarchy(a[0], ctx).index];
                    case "defaultmember":
                        return (RolapMember) hierarchy(a[0], ctx).getDefaultMember();
                    case "prevmember": {
                        RolapMember m = member(a[0], ctx);
                        if (m == null || m.isCalculated()) return null;
                        int i = m.level.members.indexOf(m);
                        return i > 0 ? m.level.members.get(i - 1) : null;
                    }
                    case "calculatedchild": {
                        RolapMember m = member(a[0], ctx);
                        return m == null ? null : query.members.get((m.uniqueName + ".[" + RolapQuery.escape((String) a[1].val) + "]").toLowerCase());
                    }
                    default:
                }
                break;
            case "fn":
                if (n.val.equals("ancestor")) {
                    RolapMember m = member(a[0], ctx);
                    RolapCubeLevel level = level(a[1]);
                    return m == null || m.hierarchy != level.hierarchy ? null : m.ancestorAt(level.depth);
                }
                if (n.val.equals("parallelperiod")) {
                    // The member at the same position under the ancestor lagged by n at the level.
                    RolapCubeLevel level = level(a[0]);
                    Number lag = number(value(a[1], ctx));
                    RolapMember m = member(a[2], ctx);
                    if (m == null || m.isCalculated() || m.hierarchy != level.hierarchy) return null;
                    RolapMember ancestor = m.ancestorAt(level.depth);
                    if (ancestor == null) return null;
                    int i = level.members.indexOf(ancestor) - lag.intValue();
                    if (i < 0 || i >= level.members.size()) return null;
                    List<Integer> path = new ArrayList<>();
                    for (RolapMember x = m; x != ancestor; x = x.parent) path.add(0, x.parent.children.indexOf(x));
                    RolapMember x = level.members.get(i);
                    for (int k : path) {
                        if (k >= x.children.size()) return null;
                        x = x.children.get(k);
                    }
                    return x;
                }
                break;
            default:
        }
        throw new RuntimeException("Expected a member, found " + describe(n));
    }

    private RolapCubeDimension hierarchy(Node n, RolapMember[] ctx) {
        if (n.op.equals("hier")) return (RolapCubeDimension) n.val;
        if (n.op.equals("level")) return ((RolapCubeLevel) n.val).hierarchy;
        RolapMember m = member(n, ctx);
        if (m == null) throw new RuntimeException("Expected a hierarchy, found " + describe(n));
        return m.hierarchy;
    }

    private static RolapCubeLevel level(Node n) {
        if (!n.op.equals("level")) throw new RuntimeException("Expected a level, found " + describe(n));
        return (RolapCubeLevel) n.val;
    }

    /** A tuple's members, or null if one of them is the null member. */
    private RolapMember[] tuple(Node n, RolapMember[] ctx) {
        Node[] parts = n.op.equals("tuple") ? n.args : new Node[] {n};
        RolapMember[] t = new RolapMember[parts.length];
        for (int i = 0; i < parts.length; i++) {
            t[i] = member(parts[i], ctx);
            if (t[i] == null) return null;
        }
        return t;
    }

    private List<RolapMember[]> set(Node n, RolapMember[] ctx) {
        Node[] a = n.args;
        List<RolapMember[]> result = new ArrayList<>();
        if (!isSet(n)) {
            RolapMember[] t = tuple(n, ctx);
            if (t != null) result.add(t);
            return result;
        }
        switch (n.op) {
            case "setref": {
                String name = (String) n.val;
                if (!namedSets.containsKey(name)) {
                    namedSets.put(name, null);
                    namedSets.put(name, set(query.sets.get(name), base));
                }
                if (namedSets.get(name) == null) throw new RuntimeException("Set " + name + " refers to itself");
                return namedSets.get(name);
            }
            case "braces":
                for (Node x : a) result.addAll(set(x, ctx));
                return result;
            case "range": {
                RolapMember x = member(a[0], ctx), y = member(a[1], ctx);
                if (x == null || y == null || x.level != y.level || x.isCalculated() || y.isCalculated()) return result;
                int i = x.level.members.indexOf(x), j = y.level.members.indexOf(y);
                for (RolapMember m : x.level.members.subList(Math.min(i, j), Math.max(i, j) + 1)) result.add(new RolapMember[] {m});
                return result;
            }
            case "prop": {
                if (a[0].op.equals("hier")) {
                    for (RolapCubeLevel l : ((RolapCubeDimension) a[0].val).levels) for (RolapMember m : l.members) result.add(new RolapMember[] {m});
                    result.sort(Comparator.comparingInt(t -> t[0].ordinal));
                } else {
                    for (RolapMember m : level(a[0]).members) result.add(new RolapMember[] {m});
                }
                return result;
            }
            default:
        }
        switch ((String) n.val) {
            case "crossjoin": case "nonemptycrossjoin":
                for (RolapMember[] x : set(a[0], ctx))
                    for (RolapMember[] y : set(a[1], ctx)) {
                        RolapMember[] t = Arrays.copyOf(x, x.length + y.length);
                        System.arraycopy(y, 0, t, x.length, y.length);
                        if (n.val.equals("crossjoin") || cell(with(ctx, t)) != null) result.add(t);
                    }
                return result;
            case "union":
                result.addAll(set(a[0], ctx));
                result.addAll(set(a[1], ctx));
                return distinct(result);
            case "generate":
                for (RolapMember[] t : set(a[0], ctx)) result.addAll(set(a[1], with(ctx, t)));
                return distinct(result);
            case "exists": {
                List<RolapMember[]> others = set(a[1], ctx);
                for (RolapMember[] t : set(a[0], ctx))
                    for (RolapMember[] u : others)
                        if (related(t, u)) {
                            result.add(t);
                            break;
                        }
                return result;
            }
            case "filter":
                for (RolapMember[] t : set(a[0], ctx)) if (bool(value(a[1], with(ctx, t)))) result.add(t);
                return result;
            case "order":
                return order(set(a[0], ctx), Arrays.copyOfRange(a, 1, a.length), ctx);
            case "topcount": case "head": {
                List<RolapMember[]> s = set(a[0], ctx);
                if (a.length == 3) s = order(s, new Node[] {a[2], new Node("flag", "bdesc")}, ctx);
                Number count = a.length > 1 ? number(value(a[1], ctx)) : Integer.valueOf(1);
                return new ArrayList<>(s.subList(0, Math.max(0, Math.min(s.size(), count == null ? 0 : count.intValue()))));
            }
            case "descendants": {
                RolapMember m = member(a[0], ctx);
                RolapCubeLevel level = level(a[1]);
                if (m != null && !m.isCalculated() && m.hierarchy == level.hierarchy)
                    for (RolapMember x : level.members) if (x.ancestorAt(m.getDepth()) == m) result.add(new RolapMember[] {x});
                return result;
            }
            default:
                throw new RuntimeException("Expected a set, found " + describe(n));
        }
    }

    private static List<RolapMember[]> distinct(List<RolapMember[]> tuples) {
        Set<List<RolapMember>> seen = new LinkedHashSet<>();
        for (RolapMember[] t : tuples) seen.add(Arrays.asList(t));
        List<RolapMember[]> result = new ArrayList<>();
        for (List<RolapMember> t : seen) result.add(t.toArray(new RolapMember[0]));
        return result;
    }

    /** Whether the members of two tuples on the same hierarchies lie on one line of descent. */
    private static boolean related(RolapMember[] t, RolapMember[] u) {
        for (RolapMember x : t)
            for (RolapMember y : u) {
                if (x.hierarchy != y.hierarchy) continue;
                RolapMember dx = x.dataMember(), dy = y.dataMember();
                if (dx == null || dy == null || dx.isAll() || dy.isAll()) continue;
                if (dx.ancestorAt(dy.getDepth()) != dy && dy.ancestorAt(dx.getDepth()) != dx) return false;
            }
        return true;
    }

    /** Order by (key, flag) pairs: BASC/BDESC by value alone, ASC/DESC first by the members' parents. */
    private List<RolapMember[]> order(List<RolapMember[]> s, Node[] keys, RolapMember[] ctx) {
        List<RolapMember[]> result = new ArrayList<>(s);
        Map<RolapMember[], Object[]> values = new HashMap<>();
        for (RolapMember[] t : s) {
            Object[] v = new Object[keys.length];
            for (int k = 0; k < keys.length; k++) if (!keys[k].op.equals("flag")) v[k] = value(keys[k], with(ctx, t));
            values.put(t, v);
        }
        result.sort((t, u) -> {
            for (int k = 0; k < keys.length; k++) {
                if (keys[k].op.equals("flag")) continue;
                String flag = k + 1 < keys.length && keys[k + 1].op.equals("flag") ? (String) keys[k + 1].val : "asc";
                int c = 0;
                if (!flag.startsWith("b"))
                    for (int i = 0; i < t.length && i < u.length && c == 0; i++) c = Integer.compare(parentOrdinal(t[i]), parentOrdinal(u[i]));
                if (c == 0) c = compare(values.get(t)[k], values.get(u)[k]);
                if (c != 0) return flag.endsWith("desc") ? -c : c;
            }
            return 0;
        });
        return result;
    }

    private static int parentOrdinal(RolapMember m) {
        RolapMember p = m.parent == null ? null : m.parent.dataMember();
        return p == null ? -1 : p.ordinal;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object x, Object y) {
        if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
        if (x instanceof Number && y instanceof Number) return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        if (x.getClass() == y.getClass() && x instanceof Comparable) return ((Comparable<Object>) x).compareTo(y);
        return x.toString().compareTo(y.toString());
    }

    private static Number number(Object v) {
        if (v == null || v instanceof Number) return (Number) v;
        if (v instanceof Boolean) return (Boolean) v ? 1 : 0;
        throw new RuntimeException("Expected a number, found '" + v + "'");
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : v != null && number(v).doubleValue() != 0;
    }

    private static String describe(Node n) {
        return n.op.equals("fn") || n.op.equals("prop") ? n.val + "(...)" : n.val != null ? n.val.toString() : n.op;
    }

    // ---- results

    private static final class RolapPosition extends AbstractList<Member> implements Position {
        private final RolapMember[] members;

        RolapPosition(RolapMember[] members) {
            this.members = members;
        }

        public Member get(int index) {
            return members[index];
        }

        public int size() {
            return members.length;
        }
    }

    private final class RolapCell implements Cell {
        private final RolapMember[] ctx;
        private final Object value;
        private final String format;

        RolapCell(RolapMember[] ctx, Object value) {
            this.ctx = ctx;
            this.value = value;
            // The format of the calculated member of highest solve order that has one, else the measure's.
            RolapMember best = null;
            for (RolapMember m : ctx)
                if (m.formatExpression != null && (best == null || m.solveOrder > best.solveOrder)) best = m;
            Object f = best == null ? ctx[0].formatString
                    : best.formatExpression.op.equals("str") ? best.formatExpression.val : value(best.formatExpression, ctx);
            this.format = f == null ? null : f.toString();
        }

        public Object getValue() { return value; }
        public String getCachedFormatString() { return format; }
        public boolean isNull() { return value == null; }
        /**
         * Always false: an evaluation error is thrown out of the result's constructor instead,
         * whereas Mondrian can keep a cell's evaluation error as its value and report true.
         */
        public boolean isError() { return false; }
        public Member getContextMember(Hierarchy hierarchy) { return ctx[((RolapCubeDimension) hierarchy).index]; }

        public String getFormattedValue() {
            if (value == null) return "";
            if (!(value instanceof Number)) return value.toString();
            try {
                // Mondrian formats with its own Excel-style format strings, including named
                // formats such as Standard or Currency; here a java DecimalFormat pattern is used,
                // and a pattern it rejects gives the raw value's text.
                return new DecimalFormat(format == null ? "#,##0.##" : format).format(value);
            } catch (IllegalArgumentException e) {
                return value.toString();
            }
        }

        public Object getPropertyValue(String propertyName) {
            if (propertyName.equals(Property.FORMAT_EXP_PARSED.name)) return format == null ? null : new Literal(format);
            // Only the parsed format is answered; other cell properties such as VALUE or
            // FORMATTED_VALUE give null here, though Mondrian returns them.
            return null;
        }

        /** The cell's stored members: calculated members that only name another member are replaced by it. */
        private RolapMember[] drillMembers() {
            RolapMember[] d = ctx.clone();
            for (int pass = 0; pass < 50; pass++) {
                RolapMember calc = null;
                for (RolapMember m : d) if (m.isCalculated()) calc = m;
                if (calc == null) return d[0].column == null ? null : d;
                if (!calc.expression.op.equals("member") || calc.expression.val == null) return null;
                d[calc.hierarchy.index] = (RolapMember) calc.hierarchy.getDefaultMember();
                d = with(d, (RolapMember) calc.expression.val);
            }
            return null;
        }

        public boolean canDrillThrough() {
            return drillMembers() != null;
        }

        public int getDrillThroughCount() {
            RolapMember[] d = drillMembers();
            return d == null ? -1 : matchingRows(d).size();
        }

        /** A SELECT of the level and measure columns of the fact rows behind this cell. */
        public String getDrillThroughSQL(boolean extendedContext) {
            RolapMember[] d = drillMembers();
            if (d == null) return null;
            List<String> select = new ArrayList<>();
            Set<String> labels = new LinkedHashSet<>();
            for (RolapCubeDimension dim : cube.dimensions)
                for (RolapCubeLevel l : dim.levels) if (l.column != null) select.add(column(l.column, labels.add(l.name) ? l.name : dim.name + " " + l.name));
            for (RolapMember m : cube.dimensions.get(0).levels[0].members) select.add(column(m.column, labels.add(m.name) ? m.name : "Measures " + m.name));
            StringBuilder sql = new StringBuilder("SELECT " + String.join(", ", select) + " FROM " + cube.table);
            String where = condition(d);
            if (slicerTuples != null) {
                List<String> any = new ArrayList<>();
                for (RolapMember[] t : slicerTuples) any.add("(" + condition(t) + ")");
                where += (where.isEmpty() ? "" : " AND ") + "(" + (any.isEmpty() ? "1=0" : String.join(" OR ", any)) + ")";
            }
            if (!where.isEmpty()) sql.append(" WHERE ").append(where);
            return sql.toString();
        }

        private String column(String column, String label) {
            return column + " AS \"" + label.replace("\"", "\"\"") + "\"";
        }

        private String condition(RolapMember[] members) {
            List<String> terms = new ArrayList<>();
            for (RolapMember m : members)
                for (RolapMember x = m; x != null && !x.hierarchy.measures && !x.isAll(); x = x.parent)
                    terms.add(x.key == null ? x.level.column + " IS NULL" : x.level.column + " = '" + x.key.toString().replace("'", "''") + "'");
            return String.join(" AND ", terms);
        }
    }
}
