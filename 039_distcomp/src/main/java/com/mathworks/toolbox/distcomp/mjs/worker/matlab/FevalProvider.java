package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import java.io.IOException;

/**
 * An interface used to call a MATLAB function which returns zero or more results.
 */
public interface FevalProvider
{
    /**
     * Call a function in MATLAB, passing zero or more arguments, and blocking until
     * execution is complete. This may or may not return a single value. Results (if any)
     * will be available in the arguments array.
     * @param function name of function to invoke
     * @param arguments array containing zero or more arguments to pass to function. This
     * array will be modified to reflect any results.
     * @return true if the function succeeded without errors, otherwise false.
     */
    boolean feval(String function, Object[] arguments)
        throws IOException ;

    /**
     * Call a function in MATLAB, passing zero or more arguments, without blocking.
     * @param function name of function to invoke
     * @param arguments array containing zero or more arguments to pass to function.
     */
    void asyncfeval(String function,Object[] arguments) ;

    /**
     * Call a function in MATLAB, passing zero or more arguments. Upon completion of
     * the function invokes FevalCompleteCallback passing an boolean which indicates
     * success or failure.
     * @param function name of function to invoke
     * @param arguments array containing zero or more arguments to pass to function.
     * Results (if any) will be available in this array when complete.
     * @param callback on call when function completes
     */
    void asyncfeval(String function,Object[] arguments,FevalCompleteCallback callback) ;
}
