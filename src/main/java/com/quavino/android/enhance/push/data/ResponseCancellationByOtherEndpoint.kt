/*
 * Adds no fields or parsing; it gives this push its own type.
 */
package com.quavino.android.enhance.push.data

class ResponseCancellationByOtherEndpoint : Response()
