/*
 * Builds a request that carries only the destroy_ticket operation name.
 */
package com.quavino.inner.core.push.data;

public class RequestDestroyTicket extends Request {

    public RequestDestroyTicket() {
        super("destroy_ticket");
    }
}
