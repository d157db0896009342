// Stand-in for the host's solution repository over the solution folder: paths are relative to the
// folder; publish writes <folder>/<path>/<fileName> (the base URL is not needed for a local folder).
package org.pentaho.platform.repository.solution;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.pentaho.platform.api.repository.ISolutionRepository;

public class FileSolutionRepository implements ISolutionRepository {
  public static final int FILE_EXISTS = 1;
  public static final int FILE_ADD_FAILED = 2;
  public static final int FILE_ADD_SUCCESSFUL = 3;
  private final File root;

  public FileSolutionRepository(File root) {
    this.root = root;
  }

  public String getResourceAsString(String path, int actionOperation) throws IOException {
    return new String(Files.readAllBytes(new File(root, path).toPath()), StandardCharsets.UTF_8);
  }

  public int publish(String baseUrl, String path, String fileName, byte[] data, boolean overwrite) {
    File file = new File(path == null ? root : new File(root, path), fileName);
    if (file.exists() && !overwrite) {
      return FILE_EXISTS;
    }
    try {
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), data);
      return FILE_ADD_SUCCESSFUL;
    } catch (IOException e) {
      return FILE_ADD_FAILED;
    }
  }
}
