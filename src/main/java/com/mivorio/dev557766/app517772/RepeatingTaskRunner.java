/*
 * Runs the owner's task, then reposts the owner's repeatRunnable after intervalMillis, read anew
 * each cycle; a null task ends the loop.
 */
package com.mivorio.dev557766.app517772;

final class RepeatingTaskRunner implements Runnable
{
    final RepeatingTask owner;
    
    RepeatingTaskRunner(final RepeatingTask owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        if (this.owner.task != null) {
            this.owner.task.run();
            this.owner.handler.postDelayed(this.owner.repeatRunnable, (long)this.owner.intervalMillis);
        }
    }
}
