package com.mathworks.toolbox.distcomp.worker.matlab;

import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The shepherd is used to monitor the process. Launching of a process can be
 * started using the {@link #start} method. 
 * 
 */
public interface ProcessShepherd {
    
    /**
     * Lifecycle: SHUTDOWN becomes STARTING on start. STARTING becomes RUNNING once the pinger
     * succeeds. Any state becomes SHUTDOWN when the process exits. A process can go straight from
     * STARTING to SHUTDOWN without ever being RUNNING.
     */
    enum State {
        /**
         * This is the initial state and the state after the process exits. Only from this state
         * does start launch anything.
         */
        SHUTDOWN,
        STARTING,
        RUNNING,
    }
    
    /**
     * Returns the current state of the process in its lifespan.
     * @return state of the process
     */
    State getState();
    
    /**
     * Start the underlying process with the supplied {@link CommandLine} object
     * @param commandLine line to start the process with
     * @throws IOException if IO error occurs starting the process
     * @throws InvalidUserOrPasswordException if the system rejected the username and password
     */
    void start(CommandLine commandLine) throws IOException, InvalidUserOrPasswordException;
    
    /**
     * Indicate to the process that it should shutdown.
     */
    void shutdown();
    
    /**
     * This method will block until the process is no longer starting, i.e.
     * until {@link Pinger#ping} returns {@code true} for the first time or
     * the process ends.
     * 
     * @param timeout the maximum time to wait
     * @param unit the time unit of the {@code timeout} argument
     * @throws InterruptedException if interrupted while waiting
     * @throws ProcessTimeoutException if the start-up timeout has occurred, before or during this call
     */
    void waitForProcessToStopStarting(long timeout, TimeUnit unit) throws InterruptedException, ProcessTimeoutException;
    
    /**
     * This method will block forever until the process shutdowns.
     *
     * @throws InterruptedException if interrupted while waiting
     */
    void waitForProcessToShutdown() throws InterruptedException;
    
}
