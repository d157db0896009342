// Stand-in for the OLAP engine's mondrian.olap.Connection: a connection to one catalog (schema + JDBC data source).
package mondrian.olap;

import java.io.PrintWriter;

import javax.sql.DataSource;

public interface Connection {
    Schema getSchema();
    void close();
    Query parseQuery(String mdx);
    Result execute(Query query);
    SchemaReader getSchemaReader();
    CacheControl getCacheControl(PrintWriter pw);
    DataSource getDataSource();
}
