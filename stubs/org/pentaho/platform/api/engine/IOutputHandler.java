// Stand-in for the host's output handler: hands a content generator the content item to write to.
package org.pentaho.platform.api.engine;

import org.pentaho.platform.api.repository.IContentItem;

public interface IOutputHandler {
  IContentItem getOutputContentItem(String objectName, String contentName, String solution, String instanceId, String mimeType);
}
