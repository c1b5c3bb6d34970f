/*
 * Checks a report's parameter maps when run: each key of the base map must appear in
 * ReporterImpl's common key list, and no key of the extra map may also be a base key. Either
 * violation throws IllegalArgumentException from run().
 */
package com.zy16163.cloudphone.core;

import java.util.HashMap;

final class ActionKeyValidator implements Runnable {
    final HashMap baseParams;
    final HashMap extraParams;

    ActionKeyValidator(HashMap<String, Object> baseParams, HashMap<String, Object> extraParams) {
        this.baseParams = baseParams;
        this.extraParams = extraParams;
    }

    @Override
    public void run() {
        for (Object entryObject : baseParams.entrySet()) {
            HashMap.Entry<String, Object> baseEntry = (HashMap.Entry<String, Object>) entryObject;
            if (!kotlin.collections.ArraysKt.contains(ReporterImpl.getCommonKeys(), baseEntry.getKey())) {
                throw new IllegalArgumentException("not commonActionKey! please double check!");
            }
        }
        for (Object entryObject : extraParams.entrySet()) {
            HashMap.Entry<String, Object> extraEntry = (HashMap.Entry<String, Object>) entryObject;
            // Example: an extra map holding "action" collides with the base "action" key and
            // throws.
            if (baseParams.containsKey(extraEntry.getKey())) {
                throw new IllegalArgumentException("double key! please double check!");
            }
        }
    }
}
