// Stand-in for the host's output handler over one stream: every content item writes to that stream
// and remembers the last mime type set (onMimeType lets a host pass it on, e.g. to an HTTP response).
package org.pentaho.platform.engine.core.output;

import java.io.OutputStream;

import org.pentaho.platform.api.engine.IOutputHandler;
import org.pentaho.platform.api.repository.IContentItem;

public class SimpleOutputHandler implements IOutputHandler {
  private final OutputStream out;
  private String mimeType;

  public SimpleOutputHandler(OutputStream out, boolean allowFeedback) {
    this.out = out;
  }

  public IContentItem getOutputContentItem(String objectName, String contentName, String solution, String instanceId, String mimeType) {
    onMimeType(mimeType);
    return new IContentItem() {
      public OutputStream getOutputStream(String actionName) {
        return out;
      }

      public void setMimeType(String type) {
        onMimeType(type);
      }
    };
  }

  protected void onMimeType(String type) {
    mimeType = type;
  }

  public String getMimeType() {
    return mimeType;
  }
}
