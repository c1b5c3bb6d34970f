/*
 * Context element that supplies the CancellationException describing its cancellation.
 */
package com.zy16163.cloudphone.core

import java.util.concurrent.CancellationException

interface CancellationProvider : ContextElement {
    fun getCancellationException(): CancellationException
}
