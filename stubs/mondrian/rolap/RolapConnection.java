// Stand-in for the OLAP engine's mondrian.rolap.RolapConnection: a connection to one catalog, i.e. a
// schema file in a plain subset of the engine's schema shape plus a JDBC data source holding each
// cube's fact table. The fact table is read once, when the connection opens.
package mondrian.rolap;

import java.io.File;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import mondrian.olap.Annotation;
import mondrian.olap.CacheControl;
import mondrian.olap.Connection;
import mondrian.olap.Cube;
import mondrian.olap.Dimension;
import mondrian.olap.DimensionType;
import mondrian.olap.Hierarchy;
import mondrian.olap.Id;
import mondrian.olap.Level;
import mondrian.olap.LevelType;
import mondrian.olap.Member;
import mondrian.olap.Query;
import mondrian.olap.Result;
import mondrian.olap.Schema;
import mondrian.olap.SchemaReader;

public class RolapConnection implements Connection, SchemaReader, Schema, CacheControl {
    private final String name, id;
    private final DataSource dataSource;
    final List<RolapCube> cubes = new ArrayList<>();

    /**
     * Opens the catalog: reads the schema file (Schema > Cube > Table, Dimension > Hierarchy > Level >
     * Property, Measure, Annotations) and loads each cube's fact table through the data source.
     */
    public RolapConnection(File schemaFile, DataSource dataSource) {
        this.dataSource = dataSource;
        try {
            Element schema = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(schemaFile).getDocumentElement();
            this.name = schema.getAttribute("name");
            this.id = schemaFile.getAbsolutePath() + ":" + schemaFile.lastModified();
            try (java.sql.Connection jdbc = dataSource.getConnection()) {
                for (Element c : children(schema, "Cube")) cubes.add(loadCube(c, jdbc));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("Cannot open catalog " + schemaFile + ": " + e.getMessage(), e);
        }
    }

    private RolapCube loadCube(Element c, java.sql.Connection jdbc) throws Exception {
        List<RolapCubeDimension> dims = new ArrayList<>();
        RolapCube cube = new RolapCube(this, c.getAttribute("name"), attr(c, "caption", c.getAttribute("name")),
                children(c, "Table").get(0).getAttribute("name"), annotations(c), dims);
        RolapCubeDimension measures = new RolapCubeDimension("Measures", DimensionType.MeasuresDimension, 0);
        RolapCubeLevel measuresLevel = new RolapCubeLevel(measures, "MeasuresLevel", 0, null, LevelType.Regular,
                false, Collections.emptyMap(), Collections.emptyMap());
        measures.setLevels(measuresLevel);
        dims.add(measures);
        List<String> columns = new ArrayList<>();
        for (Element d : children(c, "Dimension")) {
            String type = attr(d, "type", "StandardDimension");
            RolapCubeDimension dim = new RolapCubeDimension(d.getAttribute("name"), DimensionType.valueOf(type), dims.size());
            Element h = children(d, "Hierarchy").get(0);
            List<RolapCubeLevel> levels = new ArrayList<>();
            if (Boolean.parseBoolean(attr(h, "hasAll", "true"))) {
                RolapCubeLevel all = new RolapCubeLevel(dim, "(All)", 0, null, LevelType.Regular, true,
                        Collections.emptyMap(), Collections.emptyMap());
                levels.add(all);
                String allName = attr(h, "allMemberName", "All " + dim.name + "s");
                dim.allMember = new RolapMember(dim, all, null, allName, dim.getUniqueName() + ".[" + RolapQuery.escape(allName) + "]",
                        null, Collections.emptyMap());
                all.members.add(dim.allMember);
                cube.membersByName.put(dim.allMember.uniqueName.toLowerCase(), dim.allMember);
            }
            for (Element l : children(h, "Level")) {
                Map<String, String> props = new LinkedHashMap<>();
                for (Element p : children(l, "Property")) {
                    props.put(p.getAttribute("name"), p.getAttribute("column"));
                    columns.add(p.getAttribute("column"));
                }
                levels.add(new RolapCubeLevel(dim, l.getAttribute("name"), levels.size(), l.getAttribute("column"),
                        LevelType.valueOf(attr(l, "levelType", "Regular")), false, props, annotations(l)));
                columns.add(l.getAttribute("column"));
            }
            dim.setLevels(levels.toArray(new RolapCubeLevel[0]));
            dims.add(dim);
        }
        for (Element m : children(c, "Measure")) {
            RolapMember measure = new RolapMember(measures, measuresLevel, null, m.getAttribute("name"),
                    "[Measures].[" + RolapQuery.escape(m.getAttribute("name")) + "]", null, Collections.emptyMap());
            measure.column = m.getAttribute("column");
            measure.aggregator = attr(m, "aggregator", "sum");
            measure.formatString = attr(m, "formatString", null);
            measure.annotations = annotations(m);
            measuresLevel.members.add(measure);
            cube.membersByName.put(measure.uniqueName.toLowerCase(), measure);
            columns.add(measure.column);
        }
        loadRows(cube, jdbc, new ArrayList<>(new java.util.LinkedHashSet<>(columns)));
        return cube;
    }

    /** Reads the fact table once and builds the members from the distinct level values. */
    private void loadRows(RolapCube cube, java.sql.Connection jdbc, List<String> columns) throws Exception {
        Map<List<Object>, RolapMember> known = new HashMap<>();
        Map<RolapCubeDimension, List<RolapMember>> roots = new HashMap<>();
        List<RolapMember> measures = cube.dimensions.get(0).levels[0].members;
        try (Statement st = jdbc.createStatement();
             ResultSet rs = st.executeQuery("SELECT " + String.join(", ", columns) + " FROM " + cube.table)) {
            while (rs.next()) {
                RolapMember[] leaves = new RolapMember[cube.dimensions.size()];
                for (RolapCubeDimension dim : cube.dimensions.subList(1, cube.dimensions.size())) {
                    RolapMember parent = dim.allMember;
                    for (RolapCubeLevel level : dim.levels) {
                        if (level.isAll()) continue;
                        Object key = rs.getObject(columns.indexOf(level.column) + 1);
                        RolapMember m = known.get(Arrays.asList(dim, parent, key));
                        if (m == null) {
                            Map<String, Object> props = new HashMap<>();
                            for (Map.Entry<String, String> p : level.propertyColumns.entrySet())
                                props.put(p.getKey(), rs.getObject(columns.indexOf(p.getValue()) + 1));
                            String memberName = key == null ? RolapUtil.mdxNullLiteral() : key.toString();
                            m = new RolapMember(dim, level, parent, memberName,
                                    (parent == null || parent.isAll() ? dim.getUniqueName() : parent.uniqueName) + ".[" + RolapQuery.escape(memberName) + "]",
                                    key, props);
                            known.put(Arrays.asList(dim, parent, key), m);
                            (parent == null ? roots.computeIfAbsent(dim, x -> new ArrayList<>()) : parent.children).add(m);
                            cube.membersByName.put(m.uniqueName.toLowerCase(), m);
                        }
                        parent = m;
                    }
                    leaves[dim.index] = parent;
                }
                Object[] values = new Object[measures.size()];
                for (int i = 0; i < values.length; i++) values[i] = rs.getObject(columns.indexOf(measures.get(i).column) + 1);
                cube.rowMembers.add(leaves);
                cube.rowValues.add(values);
            }
        }
        // Members in hierarchy order: parent before child, siblings ordered by key.
        for (RolapCubeDimension dim : cube.dimensions.subList(1, cube.dimensions.size())) {
            List<RolapMember> top = dim.allMember != null ? Collections.singletonList(dim.allMember) : roots.getOrDefault(dim, new ArrayList<>());
            if (dim.allMember != null) dim.allMember.level.members.clear();
            order(top, new int[1]);
        }
    }

    private static final Comparator<RolapMember> BY_KEY =
            Comparator.comparing((RolapMember m) -> m.key, Comparator.nullsFirst(Comparator.naturalOrder()));

    private static void order(List<RolapMember> members, int[] ordinal) {
        members.sort(BY_KEY);
        for (RolapMember m : members) {
            m.ordinal = ordinal[0]++;
            m.level.members.add(m);
            order(m.children, ordinal);
        }
    }

    private static String attr(Element e, String name, String dflt) {
        return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) list.add((Element) n);
        return list;
    }

    private static Map<String, Annotation> annotations(Element e) {
        Map<String, Annotation> map = new HashMap<>();
        for (Element as : children(e, "Annotations"))
            for (Element a : children(as, "Annotation")) {
                String value = a.getTextContent().trim();
                map.put(a.getAttribute("name"), () -> value);
            }
        return map;
    }

    // Connection

    public Schema getSchema() { return this; }
    /**
     * close has an empty body in this stub, while the engine's close ends the connection's use;
     * the JDBC connection used for loading was already closed at the end of the constructor.
     */
    public void close() { }
    public Query parseQuery(String mdx) { return new RolapQuery(this, mdx); }
    public Result execute(Query query) { return new RolapResult((RolapQuery) query); }
    public SchemaReader getSchemaReader() { return this; }
    /**
     * The PrintWriter argument is ignored here, whereas the engine's cache control writes its
     * trace output to it.
     */
    public CacheControl getCacheControl(PrintWriter pw) { return this; }
    public DataSource getDataSource() { return dataSource; }

    // Schema and CacheControl (nothing is cached)

    public String getName() { return name; }
    public String getId() { return id; }
    /**
     * flushSchemaCache does nothing in this stub, unlike the engine, which drops cached schemas so
     * a later connection reads the schema again; here each new connection parses the schema file
     * in its constructor anyway.
     */
    public void flushSchemaCache() { }

    // SchemaReader

    public SchemaReader withLocus() { return this; }
    public Cube[] getCubes() { return cubes.toArray(new Cube[0]); }
    /**
     * includeCalculated is ignored in this stub: only members built from the schema and the fact
     * rows are returned, whereas the engine also returns the level's calculated members when the
     * flag is true.
     */
    public List<Member> getLevelMembers(Level level, boolean includeCalculated) { return new ArrayList<>(((RolapCubeLevel) level).members); }
    public List<Dimension> getCubeDimensions(Cube cube) { return new ArrayList<>(((RolapCube) cube).dimensions); }
    public List<Hierarchy> getDimensionHierarchies(Dimension dimension) { return Arrays.asList(dimension.getHierarchies()); }
    public List<Level> getHierarchyLevels(Hierarchy hierarchy) { return new ArrayList<>(((RolapCubeDimension) hierarchy).levelList); }

    public Member getMemberByUniqueName(List<Id.Segment> uniqueNameParts, boolean failIfNotFound) {
        List<String> parts = new ArrayList<>();
        for (Id.Segment s : uniqueNameParts) parts.add(s.name);
        for (RolapCube cube : cubes) {
            RolapMember m = cube.lookup(parts);
            if (m != null) return m;
        }
        if (failIfNotFound) throw new RuntimeException("MDX object '" + RolapQuery.uniqueName(parts) + "' not found");
        return null;
    }
}
