// Stand-in for the OLAP engine's mondrian.olap.DriverManager: opens a connection to a catalog, i.e. a
// schema file plus the JDBC data source of its fact table.
package mondrian.olap;

import java.io.File;

import javax.sql.DataSource;

import mondrian.rolap.RolapConnection;

public class DriverManager {
    public static Connection getConnection(String schemaFile, DataSource dataSource) {
        return new RolapConnection(new File(schemaFile), dataSource);
    }
}
