/*
 * Fixed timing: a 3000 ms timeout and a delay of 3000 * 0.75 = 2250 ms.
 */
package com.zy16163.cloudphone.core

class RetryPolicy {
    val timeoutMillis = 3000

    val delayMillis = (timeoutMillis * 0.75).toLong()
}
