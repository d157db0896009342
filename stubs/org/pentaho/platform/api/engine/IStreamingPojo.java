// Stand-in for the host's action that writes its result to a stream.
package org.pentaho.platform.api.engine;

import java.io.OutputStream;

public interface IStreamingPojo {
  void setOutputStream(OutputStream outputStream);
  String getMimeType();
}
