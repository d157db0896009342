// Stand-in for the host's user session: a user name, a generated id and the user's roles.
package org.pentaho.platform.engine.core.system;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.pentaho.platform.api.engine.IPentahoSession;

public class StandaloneSession implements IPentahoSession {
  private final String name;
  private final String id = UUID.randomUUID().toString();
  private final Set<String> roles;

  public StandaloneSession(String name, String... roles) {
    this.name = name;
    this.roles = new HashSet<String>(Arrays.asList(roles));
  }

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  public Set<String> getRoles() {
    return roles;
  }
}
