/*
 * Holds build facts passed in once through the constructor, plus one mutable flag, initialized,
 * which BaseApplication.onCreate sets true after its startup work. AppInfo reaches this object
 * through MainThreadDispatcher.getAppComponent() and reads version data from it. Some fields are
 * exposed under two accessor names that return the same value.
 */
package com.zy16163.cloudphone.core;

/**
 * Build information: version, package, build type and debug switches.
 */
public final class AppConfig {
    private final String versionName;
    private final int versionCode;
    private final String packageName;
    private final String buildType;
    private final boolean debug;
    private final boolean internalTest;
    private final String commitId;
    private final String flavor;
    private final String fullVersion;
    private final Object webViewConfig;
    private final String buildName;
    /**
     * Volatile, so a true written on the main thread during onCreate is seen by reads on other
     * threads.
     */
    private volatile boolean initialized;

    public AppConfig(String versionName, int versionCode, String packageName, String buildType, boolean debug,
                     boolean internalTest, String commitId, String flavor, String fullVersion, Object webViewConfig,
                     String buildName) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.buildType = buildType;
        this.debug = debug;
        this.internalTest = internalTest;
        this.commitId = commitId;
        this.flavor = flavor;
        this.fullVersion = fullVersion;
        this.webViewConfig = webViewConfig;
        this.buildName = buildName;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * True when either flag is set. An internal test build with debug false gives true here, while
     * isDebug gives false.
     */
    public boolean isDebugMode() {
        return debug || internalTest;
    }

    public boolean isInternalTest() {
        return internalTest;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public String versionName() {
        return versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFullVersion() {
        return fullVersion;
    }

    /**
     * The revision is the commitId given to the constructor.
     */
    public String getRevision() {
        return commitId;
    }

    /**
     * Returns buildName, not buildType.
     */
    public String getBuildTag() {
        return buildName;
    }

    /**
     * The return type is Object, so callers cast it to the type they expect.
     */
    public Object webViewConfig() {
        return webViewConfig;
    }
}
