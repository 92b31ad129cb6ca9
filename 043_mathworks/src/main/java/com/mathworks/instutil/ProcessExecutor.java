package com.mathworks.instutil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeoutException;

/**
 * Runs external commands under a time limit. Overloads without a timeout use the implementation's
 * default.
 */
public interface ProcessExecutor {
    /**
     * The timeout is in milliseconds. Throws TimeoutException when the process does not finish in
     * time.
     */
    int executeWithTimeout(Process process, long timeout)
            throws IOException, TimeoutException;
    int executeWithTimeout(Process process) 
            throws IOException, TimeoutException;
    int executeWithTimeout(String[] cmdArray, File dir, long timeout) 
            throws IOException, TimeoutException;
    int executeWithTimeout(String[] cmdArray, File dir) 
            throws IOException, TimeoutException;
    int executeWithTimeout(Process process, String[] cmdArray, long timeout) 
            throws IOException, TimeoutException;
    int executeWithTimeout(String[] cmdArray) 
            throws IOException, TimeoutException;
    int executeWithTimeout(String[] cmdArray, long timeout) 
            throws IOException, TimeoutException;
    /**
     * Waits on a thread from the given executor. Interruption and task failures surface as checked
     * exceptions.
     */
    int runtimeExecWithTimeout(String[] cmdArray, long timeout,
            ExecutorService executor)
            throws TimeoutException, IOException, ExecutionException, InterruptedException;
    /**
     * Starts without waiting; the caller owns the returned Process.
     */
    Process start(String[] cmdarray) throws IOException;
    Process start(String[] cmdarray, File dir) throws IOException;
    /**
     * Runs the command within the given directory, with the Path environment variable
     * set to the given system path when it has an expanded value.
     *
     * @param cmdarray Array of command and command args
     * @param dir Execution directory
     * @param systemPath DOS PATH set as the Path environment variable
     * @return Process of command execution
     * @throws IOException Thrown if there was a problem executing the Process
     */
    Process start(String[] cmdarray, File dir, SystemPath systemPath) throws IOException;
}
