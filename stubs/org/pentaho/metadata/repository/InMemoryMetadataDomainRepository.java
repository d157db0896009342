// Stand-in for the host's metadata domain repository, in memory.
package org.pentaho.metadata.repository;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.pentaho.metadata.model.Domain;

public class InMemoryMetadataDomainRepository implements IMetadataDomainRepository {
  private final Map<String, Domain> domains = new ConcurrentHashMap<String, Domain>();

  /**
   * Silently replaces a domain with the same id, unlike the library's storeDomain, which rejects
   * an existing id unless told to overwrite.
   */
  public void storeDomain(Domain domain) {
    domains.put(domain.getId(), domain);
  }

  public Set<String> getDomainIds() {
    return domains.keySet();
  }

  public Domain getDomain(String id) {
    return domains.get(id);
  }
}
