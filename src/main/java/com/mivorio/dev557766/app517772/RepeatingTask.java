/*
 * Holds a task, a 500 ms repeat interval and a Handler bound to the constructing thread's Looper,
 * which RepeatingTaskRunner uses to repost itself; a null task leaves repeatRunnable null.
 */
package com.mivorio.dev557766.app517772;

import android.os.Handler;

public final class RepeatingTask
{
    boolean running;
    Handler handler;
    int intervalMillis;
    Runnable repeatRunnable;
    Runnable task;
    
    public RepeatingTask(final Runnable task) {
        super();
        this.intervalMillis = 500;
        if (task != null) {
            this.task = task;
            this.repeatRunnable = new RepeatingTaskRunner(this);
        }
        this.handler = new Handler();
    }
}
