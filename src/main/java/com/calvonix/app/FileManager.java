/*
 * Small helpers for checking whether external storage is mounted and for creating directories.
 */
package com.calvonix.app;

import android.os.Environment;

import java.io.File;

public class FileManager {
  /** 路径分隔符 */
  public static final String SEPARATOR = File.separator;

  public static boolean isMounted() {
    boolean mounted = false;
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      mounted = true;
    }
    return mounted;
  }

  /**
   * The mkdirs result is not checked, so the given path is returned unchanged whether or not
   * creation succeeded.
   */
  public static String createDir(String path) throws Exception {
    File file = new File(path);
    if (!file.exists() || !file.isDirectory()) {
      file.mkdirs();
    }
    return path;
  }
}
