// Part of a small working replacement for firebase-jobdispatcher (not served): when a job runs,
// as a window in seconds from the moment it is scheduled.
package com.firebase.jobdispatcher;

public class Trigger {
    public static final Trigger NOW = executionWindow(0, 0);

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
