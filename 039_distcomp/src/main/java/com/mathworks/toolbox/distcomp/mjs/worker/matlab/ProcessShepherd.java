package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.toolbox.distcomp.process.CommandLine;
import com.mathworks.toolbox.distcomp.process.InvalidUserOrPasswordException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * An interface for a shepherd for a process. It supports starting and
 * shutting down a process and monitoring the status of that process.
 */
public interface ProcessShepherd {
    
    /**
     * In ProcessShepherdImpl a process moves from SHUTDOWN to STARTING when launched. It moves
     * from STARTING to RUNNING once the pinger first succeeds, and back to SHUTDOWN when it exits,
     * which can happen straight from STARTING. "Stopped starting" therefore means RUNNING or
     * SHUTDOWN. A wait for startup that returns normally does not by itself mean the process is
     * running.
     */
    public enum State { SHUTDOWN, STARTING, RUNNING }
    
    /**
     * Returns the state of the shepherded process.
     * @return The state of shepherded to process - shutdown, starting or running.
     */
    public State getState();
    
    /**
     * Starts up the process.
     * @param commandLine The command line to use to start the process.
     * @throws IOException If the process threw an IO exception while being executed.
     * @throws InvalidUserOrPasswordException If the specified user doesn't
     * exist or has got an invalid password.
     */
    public void start(CommandLine commandLine)
        throws IOException, InvalidUserOrPasswordException;
    
    /**
     * Shuts down the process.
     */
    public void shutdown();
    
    /**
     * Waits for the process to stop starting.
     * @throws InterruptedException If the thread was interrupted.
     * @throws ProcessTimeoutException If the process didn't stop starting in
     * the specified time.
     * @param time The maximum amount of time to wait.
     * @param unit The units <code>time</code> is expressed in.
     */
    public void waitForProcessToStopStarting(long time, TimeUnit unit)
        throws InterruptedException, ProcessTimeoutException;
    
    /**
     * Waits for the process to shutdown.
     */
    public void waitForProcessToShutdown() throws InterruptedException;
    
    /**
     * Waits for the process to shutdown for a specified maximum amount of time.
     * @param time The maximum amount of time to wait for.
     * @param unit The units of time <code>time</code> is expressed in.
     * @return Whether the process shutdown within the maximum timeout.
     * @throws InterruptedException If the thread is interrupted.
     */
    public boolean waitForProcessToShutdown(int time, TimeUnit unit) throws InterruptedException;
}
