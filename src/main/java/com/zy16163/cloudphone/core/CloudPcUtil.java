/*
 * Null gives false, and the prefix test is case-sensitive: "cloud_pc_7" matches, but "Cloud_PC_7"
 * does not.
 */
package com.zy16163.cloudphone.core;

/** Cloud PCs are rented PCs; their game codes start with "cloud_pc". */
public final class CloudPcUtil {
    private CloudPcUtil() {
    }

    public static boolean isCloudPc(String gameCode) {
        return gameCode != null && gameCode.startsWith("cloud_pc");
    }
}
