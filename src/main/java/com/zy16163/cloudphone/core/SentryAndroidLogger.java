package com.zy16163.cloudphone.core;

import android.util.Log;

import io.sentry.SentryLevel;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Logger implementation that writes all messages to the Android log with a specified tag.
 */
@ApiStatus.Internal
public final class SentryAndroidLogger implements Logger3 {

  /**
   * Android log tag for every message. The no-argument constructor uses "Sentry".
   */
  private final String tag;
  public SentryAndroidLogger() {
    this("Sentry");
  }

  public SentryAndroidLogger(String tag) {
    this.tag = tag;
  }

  /**
   * Logs a message and optional throwable to the Android log at the specified log level.
   * Translates the given SentryLevel to an Android log level and logs the message.
   */
  @Override
  public void logToAndroid(@NotNull SentryLevel level, @NotNull String format, @Nullable Throwable throwable) {
    // DEBUG, and any level not listed, falls through to Log.d.
    switch (level) {
      default:
        Log.d(tag, format, throwable);
        break;
      case INFO:
        Log.i(tag, format, throwable);
        break;
      case WARNING:
        Log.w(tag, format, throwable);
        break;
      case ERROR:
        Log.e(tag, format, throwable);
        break;
      case FATAL:
        Log.wtf(tag, format, throwable);
        break;
    }
  }

  /**
   * Converts a SentryLevel to an Android log level.
   * Used to determine the appropriate logging priority for the Android log.
   */
  private int toAndroidPriority(@NotNull SentryLevel level) {
    // Kept in step with the switch in logToAndroid. FATAL maps to ASSERT, the priority Log.wtf
    // logs at.
    switch (level) {
      case DEBUG:
        return Log.DEBUG;
      case INFO:
        return Log.INFO;
      case WARNING:
        return Log.WARN;
      case FATAL:
        return Log.ASSERT;
      case ERROR:
        return Log.ERROR;
      default:
        return Log.DEBUG;
    }
  }
  @Override
  public void logFormatted(@NotNull SentryLevel level, @NotNull Throwable throwable, @NotNull String format, @Nullable Object... args) {
    // String.format throws IllegalFormatException when args don't fit the format.
    logToAndroid(level,String.format(format, args),throwable);
  }

  @Override
  public void printFormatted(@NotNull SentryLevel level, @NotNull String format, @Nullable Object... args) {
    // There is no throwable here, so the message goes through Log.println with the mapped
    // priority.
    Log.println(toAndroidPriority(level),tag,String.format(format,args));
  }

  /**
   * Always true, so any filtering by level has to happen in the caller.
   */
  @Override
  public boolean isEnabled(@Nullable SentryLevel level) {
    // All levels are logged
    return true;
  }
}
