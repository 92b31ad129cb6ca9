package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

/**
 * An interface for classes that are interested in being notified when a
 * process changes state.
 */
public interface ProcessStateListener {
    /**
     * The process was started.
     */
    void processStarted();
    
    /**
     * The process was shutdown.
     * @param exitValue The exit code from the process.
     */
    void processShutdown(int exitValue);
}
