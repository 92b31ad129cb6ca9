package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.resources.parallel.cluster.mjs;

/**
 * An exception thrown back to the Manager when it tries to get a worker to execute a task but the worker 
 * has not yet started processing tasks.
 */

@SuppressWarnings( "serial" )
public class WorkerNotReadyException extends TaskExecutionException {
    
    /** 
     * Create a WorkerNotReadyException.
     */
    WorkerNotReadyException() {
        // The constructor is package-private, so only classes in this package can throw this
        // exception.
        super( new mjs.WorkerNotReady() );
    }
}
