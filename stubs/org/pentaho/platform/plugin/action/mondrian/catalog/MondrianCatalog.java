// Stand-in for the host's OLAP catalog: a name, the schema file and the JDBC source of its data.
package org.pentaho.platform.plugin.action.mondrian.catalog;

import javax.sql.DataSource;

public class MondrianCatalog {
  private final String name;
  private final String definition;
  private final DataSource dataSource;

  public MondrianCatalog(String name, String definition, DataSource dataSource) {
    this.name = name;
    this.definition = definition;
    this.dataSource = dataSource;
  }

  public String getName() {
    return name;
  }

  /** Path of the schema XML file. */
  public String getDefinition() {
    return definition;
  }

  public DataSource getDataSource() {
    return dataSource;
  }
}
