/*
 * Builds a request whose operation name, passed to Request, is dequeue.
 */
package com.quavino.inner.core.push.data;

public class RequestDequeue extends Request {
    public RequestDequeue() {
        super("dequeue");
    }
}
