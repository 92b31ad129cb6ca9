package com.mathworks.toolbox.shared.bigdata.spark;

/**
 * Wrapper type representing a MATLAB worker.
 */
public interface MatlabWorker {
    /**
     * Method which evaluates a MATLAB function with specified arguments.
     * @param functionName The name of the function to be evaluated.
     * @param args The arguments necessary to evaluate the MATLAB function.
     * @throws InterruptedException 
     */
    Object feval(final String functionName, final Object... args) throws InterruptedException;
}
