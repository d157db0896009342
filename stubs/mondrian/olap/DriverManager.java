// Stand-in for the OLAP engine's mondrian.olap.DriverManager: opens a connection to a catalog, i.e. a
// schema file plus the JDBC data source (or JDBC URL) of its fact table.
package mondrian.olap;

import java.io.File;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import mondrian.rolap.RolapConnection;

public class DriverManager {
    public static Connection getConnection(String schemaFile, DataSource dataSource) {
        return new RolapConnection(new File(schemaFile), dataSource);
    }

    /** The data source opens plain JDBC connections to the URL, e.g. "jdbc:h2:mem:sales;DB_CLOSE_DELAY=-1". */
    public static Connection getConnection(String schemaFile, String jdbcUrl) {
        return getConnection(schemaFile, new DataSource() {
            public java.sql.Connection getConnection() throws SQLException { return java.sql.DriverManager.getConnection(jdbcUrl); }
            public java.sql.Connection getConnection(String user, String password) throws SQLException {
                return java.sql.DriverManager.getConnection(jdbcUrl, user, password);
            }
            public PrintWriter getLogWriter() { return null; }
            public void setLogWriter(PrintWriter out) { }
            public void setLoginTimeout(int seconds) { }
            public int getLoginTimeout() { return 0; }
            public Logger getParentLogger() { return Logger.getGlobal(); }
            public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLException("Not a wrapper"); }
            public boolean isWrapperFor(Class<?> iface) { return false; }
        });
    }
}
