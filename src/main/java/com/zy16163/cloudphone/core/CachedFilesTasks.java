/*
 * Static helpers that check whether a cache directory path is set, and build a task that has a
 * CacheCleaner process that directory with debug logs before and after.
 */
package com.zy16163.cloudphone.core;

import io.sentry.SentryLevel;

import java.io.File;

public final class CachedFilesTasks {

  /**
   * Only outboxDir decides the result: any non-empty path gives true, while null or empty logs at
   * INFO and gives false.
   */
  public static boolean hasCacheDir(SdkOptions options,String outboxDir,Logger3 logger) {
    if (outboxDir != null && !outboxDir.isEmpty()) {
      return true;
    } else {
      logger.log(SentryLevel.INFO, "No cached dir path is defined in options.");
      return false;
    }
  }

  public static CachedFilesTask createCachedFilesTask(SdkOptions options,CacheCleaner cacheCleaner,String outboxDir,Logger3 logger) {
    // The File is built when the task is created, but nothing touches the directory until the
    // returned task runs.
    final File cachedFilesDirectory = new File(outboxDir);
    return () -> {
      logger.log(SentryLevel.DEBUG, "Started processing cached files from %s", outboxDir);
      cacheCleaner.processDirectory(cachedFilesDirectory);
      logger.log(SentryLevel.DEBUG, "Finished processing cached files from %s", outboxDir);
    };
  }
}
