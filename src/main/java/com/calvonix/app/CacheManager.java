/*
 * Gives the app's image root directory under external storage. The path is computed once and
 * cached in SDCARD_ROOT_PATH, and the directory is created through FileManager if it is missing.
 */
package com.calvonix.app;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class CacheManager {
  private static String ROOT_PATH = "/pic_temp";
  private static String IMAGE_CACHE_DIR = "image_cache";
  private static String TEMP_IMAGE_DIR = "image_temp";
  private static String SDCARD_ROOT_PATH;
  private static String dirs[] = { IMAGE_CACHE_DIR, TEMP_IMAGE_DIR };

  /**
   * Returns an empty string when external storage is not mounted, so callers must check for that
   * before building paths.
   */
  public static String getRootPath() throws Exception {
    String path = "";
    if (FileManager.isMounted()) {
      path = getSDCardRootPath();
    }
    return path;
  }

  private static String getSDCardRootPath() throws Exception {
    if (TextUtils.isEmpty(SDCARD_ROOT_PATH)) {
      SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + ROOT_PATH;
    }
    File rooFile = new File(SDCARD_ROOT_PATH);
    if (!rooFile.exists()) {
      FileManager.createDir(SDCARD_ROOT_PATH);
    }
    return SDCARD_ROOT_PATH;
  }
}
