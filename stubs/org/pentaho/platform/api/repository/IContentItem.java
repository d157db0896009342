// Stand-in for the host's content item: the output a content generator writes, with its mime type.
package org.pentaho.platform.api.repository;

import java.io.OutputStream;

public interface IContentItem {
  OutputStream getOutputStream(String actionName) throws Exception;
  void setMimeType(String mimeType);
}
