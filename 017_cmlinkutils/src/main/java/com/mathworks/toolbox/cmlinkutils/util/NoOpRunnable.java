package com.mathworks.toolbox.cmlinkutils.util;

/**
 * Runnable with no behavior whatsoever.
 */
public class NoOpRunnable implements Runnable {
    /**
     * Used where a Runnable is required but nothing should happen.
     */
    @Override
    public void run() {
    }
}
