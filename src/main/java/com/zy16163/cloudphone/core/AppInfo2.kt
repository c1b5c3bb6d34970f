/*
 * Carries the app's build metadata and derives a display version from it. Equality, hashing and
 * the text form are written by hand over all eleven constructor properties, including the three
 * private ones, so two instances match only when every build detail agrees.
 */
package com.zy16163.cloudphone.core

class AppInfo2(
    val versionName: String,
    val versionCode: Int,
    val applicationId: String,
    val buildType: String,
    val isDev: Boolean,
    val isDebug: Boolean,
    val gitRevision: String,
    private val gitUsername: String,
    private val devVersionName: String,
    private val productFlavor: String?,
    val buildTag: String?
) {

    /**
     * Debug wins over dev: with isDebug and isDev both true and devVersionName 1.2, the result is
     * 1.2@debug_ followed by gitUsername, while a release build yields just 1.2. versionName is
     * not used here.
     */
    val displayVersionName: String
        get() {
            return (if (isDebug) {
                "$devVersionName@debug_$gitUsername"
            } else if (isDev) {
                "$devVersionName@qa_$gitRevision"
            } else {
                devVersionName
            })
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppInfo2) return false
        if (versionName != other.versionName) return false
        if (versionCode != other.versionCode) return false
        if (applicationId != other.applicationId) return false
        if (buildType != other.buildType) return false
        if (isDev != other.isDev) return false
        if (isDebug != other.isDebug) return false
        if (gitRevision != other.gitRevision) return false
        if (gitUsername != other.gitUsername) return false
        if (devVersionName != other.devVersionName) return false
        if (productFlavor != other.productFlavor) return false
        if (buildTag != other.buildTag) return false

        return true
    }

    /**
     * Combines the same fields in the same order as equals with the usual multiply-by-31 scheme,
     * counting each Boolean as 1 or 0 and a null productFlavor or buildTag as 0, so equal
     * instances hash equally.
     */
    override fun hashCode(): Int {
        var result = versionName.hashCode()
        result = 31 * result + versionCode
        result = 31 * result + applicationId.hashCode()
        result = 31 * result + buildType.hashCode()
        result = 31 * result + (if (isDev) 1 else 0)
        result = 31 * result + (if (isDebug) 1 else 0)
        result = 31 * result + gitRevision.hashCode()
        result = 31 * result + gitUsername.hashCode()
        result = 31 * result + devVersionName.hashCode()
        result = 31 * result + (productFlavor?.hashCode() ?: 0)
        result = 31 * result + (buildTag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AppInfo(versionName=$versionName, versionCode=$versionCode, applicationId=$applicationId, buildType=$buildType, isDev=$isDev, isDebug=$isDebug, gitRevision=$gitRevision, gitUsername=$gitUsername, devVersionName=$devVersionName, productFlavor=$productFlavor, buildTag=$buildTag)"
    }
}
