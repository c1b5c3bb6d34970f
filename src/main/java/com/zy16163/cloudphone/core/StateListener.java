/*
 * Internal-only callback receiving StateEvent values through onEvent, plus a separate onClose
 * notification.
 */
package com.zy16163.cloudphone.core;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface StateListener {
    void onEvent(StateEvent event);

    void onClose();
}
