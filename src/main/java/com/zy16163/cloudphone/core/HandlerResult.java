/*
 * A small one-shot promise for launch steps: a result settles once, as next or finish, and later
 * settle calls are ignored. Listeners queued before settling run on the settling thread; listeners
 * added later run at once on the caller's thread. then chains steps and flattens a returned
 * HandlerResult. A finish passes down every link untouched, so a.then(s1).then(s2).onError(e) with
 * a.finish(x) skips s1 and s2 and calls e with x.
 */
package com.zy16163.cloudphone.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one launch step, known now or later: {@link #next} passes a value on to the
 * following step, {@link #finish} ends the chain (the launch stopped, succeeded or failed, with
 * the task's ret set), which skips the remaining steps and reaches the error step.
 */
public class HandlerResult {
    /** A following step; it may return another HandlerResult to wait for. */
    public interface Step {
        Object apply(Object input);
    }

    /** Runs when the chain ended early. */
    public interface EndStep {
        void accept(Object reason);
    }

    private static final int PENDING = 0;
    private static final int NEXT = 1;
    private static final int FINISHED = 2;

    /**
     * Written only under the lock in settle; listeners read it after settling, when it no longer
     * changes.
     */
    private int state = PENDING;
    private Object value;
    private final List<Runnable> listeners = new ArrayList<>();

    public void next(Object input) {
        settle(NEXT, input);
    }

    public void finish(Object reason) {
        settle(FINISHED, reason);
    }

    /** The result of running step on this one's value; an early end passes through. */
    public HandlerResult then(Step step) {
        HandlerResult chained = new HandlerResult();
        whenSettled(() -> {
            if (state == FINISHED) {
                chained.finish(value);
                return;
            }
            Object out = step.apply(value);
            if (out instanceof HandlerResult) {
                HandlerResult inner = (HandlerResult) out;
                // The chained result waits for inner and copies its state and value, finish
                // included.
                inner.whenSettled(() -> chained.settle(inner.state, inner.value));
            } else {
                chained.next(out);
            }
        });
        return chained;
    }

    /** Runs step if the chain ends early. */
    public void onError(EndStep step) {
        whenSettled(() -> {
            if (state == FINISHED) step.accept(value);
        });
    }

    private void settle(int newState, Object newValue) {
        List<Runnable> run;
        synchronized (this) {
            if (state != PENDING) return;
            state = newState;
            value = newValue;
            run = new ArrayList<>(listeners);
            listeners.clear();
        }
        // Listeners run outside the lock, so a listener may settle or chain other results without
        // holding this one.
        for (Runnable r : run) r.run();
    }

    private void whenSettled(Runnable r) {
        synchronized (this) {
            if (state == PENDING) {
                listeners.add(r);
                return;
            }
        }
        r.run();
    }
}
