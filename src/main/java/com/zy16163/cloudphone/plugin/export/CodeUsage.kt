/*
 * Nests the CodeUsage values under ActivityExtra.ExchangeCodeSubmitActivity, with no behavior.
 */
package com.zy16163.cloudphone.plugin.export

object ActivityExtra {
    object ExchangeCodeSubmitActivity {
        enum class CodeUsage {
            UNKNOWN,
            NEW_DEVICES,
            RENEW_DEVICES;

        }
    }
}
