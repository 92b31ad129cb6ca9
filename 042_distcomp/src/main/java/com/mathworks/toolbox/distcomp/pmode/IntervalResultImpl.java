package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.util.RemoteMatlabException;

/**
 * This class represents the result or error returned when a function is
 * evaluated using remoteParallelFunction.
 * It is returned by the getNext method of the ParforController.
 * 
 *
 */


class IntervalResultImpl implements ParforController.IntervalResult {
    
    private int  fTag;
    private Object fResult;
    private Object fError;

    
    /**
     * fResult and fError start as null, and initResultAndError fills them from the evaluation
     * outcome.
     */
    IntervalResultImpl(int tag, FevalResult fevalResult) {
        fTag = tag;
        fResult = null;
        fError = null;
        initResultAndError(fevalResult);
    }
    
    // Sets the result and, where the evaluation failed or the output indicates a failure, the error.
    private void initResultAndError(FevalResult fevalResult) {
        // On failure fResult stays null. A string error is set for a RemoteMatlabException of type
        // COMPILE, RUNTIME or INTERRUPT, and for any exception that is not a RemoteMatlabException.
        if (!fevalResult.isSuccess()) {
            Exception exception = fevalResult.getException();
            if (exception instanceof RemoteMatlabException) {
                RemoteMatlabException.Type execStatus = ((RemoteMatlabException)exception).getType();
                switch (execStatus) {
                    case COMPILE:
                        fError = "Error in remote execution of remoteParallelFunction : COMPILE_ERROR";
                        break;
                    case RUNTIME:
                        fError = "Error in remote execution of remoteParallelFunction : RUNTIME_ERROR";
                        break;
                    case INTERRUPT:
                        fError = "Error in remote execution of remoteParallelFunction : EXECUTION_CTRLC";
                        break;
                    default:
                        break;
                }
            }
            else {
                assert false: "Unknown Execution status encountered : exception = " + exception;
                fError = "Error in remote execution of remoteParallelFunction : " + exception;
            }
            return;
        }
        
        // get result from FevalResult. 
        fResult = fevalResult.getResult();
        // The output count decides the check. With 0 outputs the result must be null. With 1
        // output it must be non-null and must not be a one-element boolean[] holding true.
        int nlhs = fevalResult.getNlhs();
        
        switch(nlhs) {
            case 0:    
                if (fResult != null) {
                    fError = "Error in remote execution of remoteParallelFunction : non-null output for NLHS 0";
                }
                break;
            case 1:
                if (fResult == null) {
                    fError = "Error in remote execution of remoteParallelFunction : null output for NLHS 1";
                } else {
                    // A single boolean output may indicate an error.
                    if (outputSuggestsError(fResult)) {
                        fError = "Error in remote execution of remoteParallelFunction : a single boolean output indicates an error occurred";
                    }
                }
                break;
            default: 
                // With 2 or more outputs the result must be an Object[] of exactly nlhs elements.
                // Example: nlhs 3 with {boolean[]{true}, e, x} sets fError to e. fResult is kept
                // either way.
                if ((fResult instanceof Object[]) && ((Object[])fResult).length == nlhs) {
                    // The wrapper was Object[nlhs] -- first position is "boolean[] indicating success/failure"
                    Object[] results = (Object[])fResult;
                    if (outputSuggestsError(results[0])) {
                        fError = results[1]; // (pick the second position as the error result)
                    }
                }
                else {
                    fError = "Error in remote execution of remoteParallelFunction : Object[" + nlhs +
                    "] expected : " + fResult + "received";                        
                }
                break;
        } // end switch
    } // end initResultAndError
    
    
    
    /**
     * Returns true only for a boolean[] of length 1 whose element is true. Any other type or
     * length returns false.
     */
    private boolean outputSuggestsError(Object outputToCheck) {
        if (outputToCheck instanceof boolean[]) {
            boolean[] result = (boolean[]) outputToCheck;
            if (result.length == 1) {
                return result[0];
            }
        }
        return false;
    }

    @Override
    public int getTag() {
        return fTag;
    }

    @Override
    public boolean hasError() {
        return fError != null;
    }

    @Override
    public Object getResult() {
        return fResult;
    }

    @Override
    public Object getError() {
        return fError;
    }   
}
