package com.mathworks.toolbox.difflink.util.messages;

/**
 * Gives the running status of a comparison
 */
public class ComparisonStatus {

    /**
     * Final and set once, so a status is a snapshot; a changed state needs a new instance.
     */
    private final boolean fIsRunning;

    /**
     * @param pIsRunning whether the comparison is currently running
     */
    public ComparisonStatus(boolean pIsRunning) {
        fIsRunning = pIsRunning;
    }

    /**
     * @return whether the comparison is currently running
     */
    public boolean isRunning() {
        return fIsRunning;
    }
}
