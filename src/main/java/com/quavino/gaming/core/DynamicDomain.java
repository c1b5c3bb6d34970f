/*
 * Rewrites logging and fingerprint endpoints onto a dynamic domain whose suffix init takes from a
 * server URL; until init succeeds, every getter returns its argument unchanged. ins() lazily
 * creates one shared instance using double-checked locking.
 */
package com.quavino.gaming.core;

import com.zy16163.cloudphone.core.Logger2;

public class DynamicDomain {

  public static final String TAG = "domain";
  private static DynamicDomain instance;
  private boolean enabled = false;
  private String domainSuffix = null;

  public static DynamicDomain ins() {
    if (instance != null) {
      return instance;
    }
    synchronized (DynamicDomain.class) {
      if (instance != null) {
        return instance;
      }
      return instance = new DynamicDomain();
    }
  }

  public String getBehaveUrl(String defBehaveUrl) {
    if (!enabled) {
      return defBehaveUrl;
    }
    // The default is ignored: the result is a fixed prefix plus the suffix, with no scheme.
    return "logbehavior" + domainSuffix;
  }

  public String getBlueFp(String url) {
    if (!enabled) {
      return url;
    }
    // Only the known host substring changes; scheme, path and query stay as they were.
    String replaced = url.replace("bluefp.ps.vendor.example", "logclient" + domainSuffix);
    Logger2.log(TAG, "fp:" + url + " -> " + replaced);
    return replaced;
  }

  public String getFpUrl(String defFpUrl) {
    if (!enabled) {
      return defFpUrl;
    }
    String replaced = defFpUrl.replace("g.fp.ps.vendor.example", "speed" + domainSuffix);
    Logger2.log(TAG, "fp:" + defFpUrl + " -> " + replaced);
    return replaced;
  }

  public String getReportNetworkUrl(String defReportNetworkUrl) {
    if (!enabled) {
      return defReportNetworkUrl;
    }
    return "lognetworkm" + domainSuffix;
  }

  public void init(String url) {
    if (url.endsWith("vendor-main.example")) {
      // 此域名不属于我们自己的动态域名
      return;
    }
    // The suffix runs from the first hyphen on; e.g. "api-x.example" gives "-x.example", so
    // getBehaveUrl returns "logbehavior-x.example".
    int index = url.indexOf("-");
    if (index < 0) {
      // 缺乏 - 符号，不算
      return;
    }
    domainSuffix = url.substring(index);
    enabled = true;

    Logger2.logLines(TAG, url + ",init base:" + domainSuffix,
        "behavior:" + getBehaveUrl("prodbehavior-a29.logs.vendor.example"),
        "network:" + getReportNetworkUrl("prodnetworkm-a29.logs.vendor.example"),
        "fp:" + getFpUrl("g.fp.ps.vendor.example"));
  }

  public boolean isReleaseServer(boolean def) {
    if (!enabled) {
      return def;
    }
    // Once a dynamic domain is active, the server always counts as release.
    return true;
  }
}
