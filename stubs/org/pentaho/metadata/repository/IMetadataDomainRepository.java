// Stand-in for the host's metadata domain repository: business-model domains by id.
package org.pentaho.metadata.repository;

import java.util.Set;

import org.pentaho.metadata.model.Domain;

public interface IMetadataDomainRepository {
  Set<String> getDomainIds();
  Domain getDomain(String id);
}
