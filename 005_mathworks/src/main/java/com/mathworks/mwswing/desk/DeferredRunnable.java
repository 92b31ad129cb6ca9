package com.mathworks.mwswing.desk;

import javax.swing.SwingUtilities;

/**
 * Re-queues itself on the event thread until fCount runs have passed, then runs doTask.
 */
public abstract class DeferredRunnable implements Runnable {

    protected int fCount = 1;

    DeferredRunnable() {

    }

    DeferredRunnable(final int count) {
        fCount = count;
    }

    @Override
    public void run() {
        // A count of 1 runs doTask on the first call. A count of 3 re-queues twice and runs on the
        // third pass.
        fCount--;
        if (fCount > 0) {
            SwingUtilities.invokeLater(this);
        } else {
            doTask();
        }
    }

    protected abstract void doTask();

}
