package com.mathworks.instutil;

/**
 * Blocks one thread until another calls stopwaiting.
 */
public class WaitObject implements WaitObjectInterface {
    private boolean stillWaitingToExit = true;
    private final Object waitObject = new Object();

    private static final int DELAY = 20;

    public void stopwaiting() {
        stillWaitingToExit = false;

        synchronized (waitObject) {
            waitObject.notify();
        }
    }

    public void waitUntilNotifiedofCompletion() {
        // Interrupts do not end the wait; only stopwaiting does.
        while (stillWaitingToExit) {
            try {
                synchronized (waitObject) {
                    // A timed wait: a notify sent before this thread starts waiting costs at most
                    // 20 ms, since the flag is rechecked each period.
                    waitObject.wait(DELAY);
                }
            } catch (final InterruptedException e) {
                // everything is ok -- either we were interrupted while waiting for something, or we
                // were interrupted out of the waitObject
            }
        }
    }
}
