/*
 * Singleton SendInterceptor that does nothing: send ignores its arguments and returns null, and
 * flush is empty, so one shared instance can serve wherever an interceptor is required.
 */
package com.zy16163.cloudphone.core;

import java.util.List;

public final class NoopTransport implements SendInterceptor {
    private static final NoopTransport INSTANCE = new NoopTransport();

    @Override
    public io.sentry.u send(final EnvelopeContext context, final List<StateEvent> events) {
        return null;
    }

    @Override
    public void flush(final EnvelopeContext context) {
    }

    private NoopTransport() {
    }

    public static NoopTransport getInstance() {
        return INSTANCE;
    }
}
