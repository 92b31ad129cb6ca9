package com.mathworks.toolbox.parallel.hadoop.worker;

import java.nio.file.Path;
import java.util.concurrent.Future;

/**
 * An interface to MVM which can be used by the Worker daemon
 */
public interface IMvm
{
    /**
     * Call feval.
     * 
     * @param functionName the name of the function
     * @param args args to pass into feval
     * @return future to obtain the result
     */
    Future<Object> feval(String functionName, Object... args);

    /**
     * Terminate the MVM instance.
     */
    void terminate();
    
    /**
     * Get the task shared temporary folder.
     * 
     * @return path
     */
    Path getSharedTempFolder();
    
    /**
     * Get the task's private temporary folder.
     * 
     * @return path
     */
    Path getPrivateTempFolder();
}
