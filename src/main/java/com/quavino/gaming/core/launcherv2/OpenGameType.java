/*
 * Holds string constants naming game types; only the mobile type is defined.
 */
package com.quavino.gaming.core.launcherv2;

public interface OpenGameType {

    // 手游
    String MOBILE = "mobile";
}
