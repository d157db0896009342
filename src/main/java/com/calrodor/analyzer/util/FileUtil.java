/*
 * Static helpers for report paths, query-failure HTML, random tokens, temporary file names, zip
 * archives and recursive deletion. The path helpers join or compare a Path's folder and name, and
 * the three query-failure writers nest, each wrapping its target and delegating to
 * writeQueryFailure. zipDirectory opens the archive stream and hands it to the recursive addToZip,
 * while unzip extracts entries into a target directory. No state is shared between calls.
 */
package com.calrodor.analyzer.util;

import com.calrodor.analyzer.schema.report.Path;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.pentaho.platform.util.UUIDUtil;

/**
 * A set of utility methods for handling tasks related to the file system.
 */
public class FileUtil implements Serializable {

  private static final long serialVersionUID = -8988563819083331948L;

  /**
   * Joins folder and name with a slash, so folder /public and name r.xml give /public/r.xml; a
   * null name yields the folder alone.
   */
  public static String toPathString(Path path) {
    return path.getFolder() + (path.getName() != null ? '/' + path.getName() : "");
  }

  public static Path createPath(String location, String name) {
    Path result = new Path();
    result.setFolder(location);
    result.setName(name);
    return result;
  }

  /**
   * Writes the stack trace between HTML wrapper tags and then flushes, so callers that read a
   * StringWriter afterwards see the whole text.
   */
  public static void writeQueryFailure(PrintWriter w, Throwable cause) {
    w.append("<b>Query Failed!</b><pre class='errorBox'><blockquote>");
    cause.printStackTrace(w);
    w.append("</blockquote></pre>");
    w.flush();
  }

  public static void writeQueryFailureToWriter(StringWriter w, Throwable cause) {
    writeQueryFailure(new PrintWriter(w), cause);
  }

  public static void writeQueryFailureToBuffer(StringBuffer buf, Throwable cause) {
    StringWriter w = new StringWriter();
    writeQueryFailureToWriter(w, cause);
    buf.append(w.toString());
  }

  /**
   * Draws values from 0 to 124, keeps only digits and ASCII letters, and redraws the rest. i
   * advances only on a kept value, so exactly length random characters are produced, followed by
   * the fixed suffix $1z; a length of 0 returns just $1z.
   */
  public static String randomToken(int length) {
    StringBuffer b = new StringBuffer();
    Random r = new SecureRandom();
    for (int i = 0; i < length;) {
      int n = r.nextInt(125);
      // digits are appended as their decimal value, letters as characters
      if (n <= 9) {
        b.append(n);
        i++;
      } else if ((n >= 65 && n <= 90) || (n >= 97 && n <= 122)) {
        b.append((char) n);
        i++;
      }
    }
    b.append("$1z");
    return b.toString();
  }

  /**
   * Any object whose toString is empty or whitespace counts as blank, not only strings.
   */
  public static boolean isBlank(Object o) {
    return ((o == null) || "".equals(o.toString().trim()));
  }

  public static String getTempDir() {
    String result = System.getProperty("java.io.tmpdir");
    return result;
  }

  /**
   * Uses only the first tempDir argument, and the system temp directory when none is given.
   * Returns a File named with a UUID string and the extension, for example <uuid>.csv, without
   * creating it on disk.
   */
  public static File createTempFile(String extension, String... tempDir) {
    String dir = null;
    StringBuffer fileName = new StringBuffer();

    if ((tempDir != null) && (tempDir.length > 0)) {
      dir = tempDir[0];
    } else {
      dir = getTempDir();
    }
    fileName.append(UUIDUtil.getUUIDAsString()).append(".").append(extension);
    return new File(dir, fileName.toString());
  }

  /**
   * Right-trims the folder and the name through ClientRequestIdResolver.rtrim, then compares each
   * ignoring case.
   */
  public static boolean isSamePath(Path one, Path other) {
    return (ClientRequestIdResolver.rtrim(one.getFolder()).equalsIgnoreCase(ClientRequestIdResolver.rtrim(other.getFolder())))
        && (ClientRequestIdResolver.rtrim(one.getName()).equalsIgnoreCase(ClientRequestIdResolver.rtrim(other.getName())));
  }

  public static void zipDirectory(String dirPath, String zipPath) throws IOException {
    File zipFile = new File(zipPath);
    zipFile.getParentFile().mkdirs();

    FileOutputStream fos = new FileOutputStream(zipFile);
    CheckedOutputStream checksum = new CheckedOutputStream(fos, new Adler32());
    ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(checksum));
    try {
      addToZip(dirPath, null, zos);
    } finally {
      zos.close();
    }
  }

  /**
   * Recursively adds a file or a directory's contents, with dir as the entry-name prefix, so the
   * zipped directory's own name becomes the root. For /tmp/out containing a/b.txt, the prefix is
   * out, then out/a, and the file is stored as out/a/b.txt. Empty directories add no entries.
   */
  static void addToZip(String name, String dir, ZipOutputStream zos) throws IOException {
    File f = new File(name);

    if (f.isDirectory()) {
      String path = dir == null ? f.getName() : dir + "/" + f.getName();
      for (String s : f.list()) {
        addToZip(f.getPath()+"/"+s, path, zos);
      }
    } else if (f.isFile()) {
      BufferedInputStream is = new BufferedInputStream(new FileInputStream(f));
      try {
        String pathName = (dir == null ? f.getName() : dir + "/" + f.getName());
        ZipEntry zip = new ZipEntry(pathName);
        zos.putNextEntry(zip);
        IOUtils.copy(is, zos);
      } finally {
        is.close();
      }
      zos.flush();
    }
  }

  public static void unzip(String path, String extractDir) throws IOException{
    File zipFile = new File(path);
    ZipFile oZipFile = new ZipFile(zipFile);
    File f2 = new File(extractDir);
    f2.mkdirs();
    try {
      for (Enumeration em = oZipFile.entries(); em.hasMoreElements();) {
        ZipEntry zipEnt = (ZipEntry) em.nextElement();
        String fileName = zipEnt.getName();
        if(fileName.endsWith("/")){
          continue;
        }

        // reject entries that would be written outside the target directory
        if (!new File(extractDir, fileName).getCanonicalPath().startsWith(f2.getCanonicalPath() + File.separator)) {
          throw new IOException("Zip entry is outside of the target directory: " + fileName);
        }

        // Creates the entry's parent folders first, so x/y/z.txt makes x/y under extractDir.
        if(fileName.contains("/")){
          String tmpPath = fileName.substring(0,fileName.lastIndexOf("/"));
          new File(extractDir,tmpPath).mkdirs();
        }
        File newFile = new File(extractDir, fileName);
        Checksum checksum = new Adler32();
        CheckedInputStream is = new CheckedInputStream(oZipFile.getInputStream(zipEnt), checksum);
        BufferedInputStream bis = new BufferedInputStream(is);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile));
        try {
          IOUtils.copy(bis, bos);
        } finally {
          IOUtils.closeQuietly(bis);
          IOUtils.closeQuietly(bos);
        }
      }
    } finally {
      oZipFile.close();
    }
  }

  /**
   * Deletes files and recurses into subdirectories, then removes the directory itself. The result
   * reflects only that last delete, and is false when dirName does not exist.
   */
  public static boolean deleteRecursively(String dirName) {
    boolean result = false;
    File dir = new File(dirName);
    if(dir.exists()){
      for(String s : dir.list()){
        String currPath = dirName+"/"+s;
        File currFile = new File(currPath);
        if(currFile.isFile()){
          currFile.delete();
        } else if(currFile.isDirectory()) {
          FileUtil.deleteRecursively(currPath);
        }
      }
      result = dir.delete();
    }
    return result;
  }

  /**
   * Counts the frames on the current thread's stack whose class name contains find as a substring;
   * searching for FileUtil also counts this method's own frame.
   */
  public static int stringInStack(String find) {
      StackTraceElement[] monitored = Thread.currentThread().getStackTrace();
      int count = 0;

      for (StackTraceElement element : monitored)
      {
          if(element.getClassName().indexOf(find) >= 0)
          {
              count++;
          }
      }

      return count;
  }
  
}
