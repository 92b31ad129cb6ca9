package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

/**
 * An interface for a class that is interested in being notified when its
 * process ends.
 */
public interface ProcessEndedListener {
    /**
     * Called when the process ends.
     * @param endCode The exit code of the process.
     */
    public void processEnded(int endCode);
}
