package com.zy16163.cloudphone.core;

/** The global push side of log uploads; uploads run through the app's own log service. */
public final class LogUploader {
}
