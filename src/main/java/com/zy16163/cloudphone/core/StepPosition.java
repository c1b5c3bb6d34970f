/*
 * Twelve fixed positions with an index from 0 to 10 and a secondary flag that alternates; index 10
 * has both a primary and a secondary form. next, previous and isBefore move through and compare
 * positions using the STEPS table.
 */
package com.zy16163.cloudphone.core;

public class StepPosition {
    public static final StepPosition STEP_0 = new StepPosition(0, false);
    public static final StepPosition STEP_1 = new StepPosition(1, true);
    public static final StepPosition STEP_2 = new StepPosition(2, false);
    public static final StepPosition STEP_3 = new StepPosition(3, true);
    public static final StepPosition STEP_4 = new StepPosition(4, false);
    public static final StepPosition STEP_5 = new StepPosition(5, true);
    public static final StepPosition STEP_6 = new StepPosition(6, false);
    public static final StepPosition STEP_7 = new StepPosition(7, true);
    public static final StepPosition STEP_8 = new StepPosition(8, false);
    public static final StepPosition STEP_9 = new StepPosition(9, true);
    public static final StepPosition STEP_10A = new StepPosition(10, false);
    public static final StepPosition STEP_10B = new StepPosition(10, true);

    public static final StepPosition[] STEPS = new StepPosition[]{
            STEP_0, STEP_1, STEP_2, STEP_3, STEP_4, STEP_5, STEP_6, STEP_7, STEP_8, STEP_9, STEP_10A, STEP_10B
    };

    public final int index;
    public final boolean isSecondary;

    private StepPosition(int index, boolean isSecondary) {
        this.index = index;
        this.isSecondary = isSecondary;
    }

    /**
     * Secondary steps stay put. A primary step moves to slot index + 1, so STEP_8 gives STEP_9 and
     * STEP_10A gives STEP_10B.
     */
    public StepPosition next() {
        if (this.isSecondary) return this;
        else return STEPS[index + 1];
    }

    /**
     * Primary steps stay put. STEP_3 goes to STEP_2, but STEP_10B looks at STEP_9, which is
     * secondary, and so returns STEP_0.
     */
    public StepPosition previous() {
        if (isSecondary) {
            StepPosition res = STEPS[index - 1];
            if (res.isSecondary)
                return STEP_0;
            else
                return res;
        } else return this;
    }

    /**
     * && binds before ||, so equal indexes count as before only for primary steps or for STEP_9;
     * STEP_10A is before STEP_10B, but not the reverse.
     */
    public boolean isBefore(StepPosition other) {
        return index < other.index ||
                (!isSecondary || STEP_9 == this) && index == other.index;
    }
}
