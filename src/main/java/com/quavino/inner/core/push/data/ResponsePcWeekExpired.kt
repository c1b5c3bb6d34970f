/*
 * Adds nothing to the base Response; only its type distinguishes this message.
 */
package com.quavino.inner.core.push.data

class ResponsePcWeekExpired : Response()
