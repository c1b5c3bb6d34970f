/*
 * Routes error and exception messages, each tagged with a fixed origin object, into the status
 * manager of a LoggerContext. Every add method builds a status and passes it to addStatus, which
 * drops it when there is no context or no status manager. The context can be given at construction
 * or set once later.
 */
package com.zy16163.cloudphone.core;

public class ContextAwareBase implements ContextAware {

    final Object origin;
    protected LoggerContext context;

    private int noContextWarnings = 0;

    public ContextAwareBase(final LoggerContext context, final Object origin) {
        this.context = context;
        this.origin = origin;
    }

    @Override
    public void addError(final String msg) {
        addStatus(new ErrorStatus(msg, getOrigin()));
    }

    @Override
    public void addError(final String msg, final Throwable ex) {
        addStatus(new ErrorStatus(msg, getOrigin(), ex));
    }

    /**
     * With no context the status is discarded; the counter grows on every call, but only the first
     * call prints a warning.
     */
    public void addStatus(final Status status) {
        if (this.context == null) {
            if (noContextWarnings++ == 0) {
                System.out.println("LOGBACK: No context given for " + this);
            }
            return;
        }
        final StatusManager statusManager = this.context.getStatusManager();
        if (statusManager != null) {
            statusManager.add(status);
        }
    }

    public void addException(final String msg, final Throwable ex) {
        addStatus(new ExceptionStatus(msg, getOrigin(), ex));
    }

    protected Object getOrigin() {
        return origin;
    }

    /**
     * Passing the same context instance again is a no-op; passing a different one once a context
     * is set throws.
     */
    @Override
    public void setContext(final LoggerContext context) {
        // the context has been already set. We don't allow setting again.
        if (this.context == null) {
            this.context = context;
        } else if (this.context != context) {
            throw new IllegalStateException("Context has been already set");
        }
    }
}
