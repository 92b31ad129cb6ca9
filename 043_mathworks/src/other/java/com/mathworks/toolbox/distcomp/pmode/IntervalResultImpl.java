/*
 * Turns the FevalResult of one parfor interval into a tagged result or error: the constructor
 * classifies the reply once, and the getters only read the fields it set. A nonzero execution
 * status yields an error message and no result. Otherwise the result is kept and checked against
 * the requested output count.
 */
package com.mathworks.toolbox.distcomp.pmode;

class IntervalResultImpl implements ParforController.IntervalResult {
    
    private int fTag;           // index of the interval
    private Object fResult;     // results of running the parfor body on the relevant worker
    private Object fError;      // error info, if any
    
    IntervalResultImpl(int tag, FevalResult feval_result) {
        this.fTag = tag;
        this.fResult = null;
        this.fError = null;
        initResultAndError(feval_result);
    }
    
    /**
     * Sets fResult only when the execution status is zero; fError may be set even when fResult is
     * kept, and a non-null fError is what hasError reports.
     */
    private void initResultAndError(FevalResult feval_result) {
        
        //  error can be presented in multiple ways:
        //  -- error status from the remote execution.
        //  -- unexpected output for the NLHS.
        //  -- a single true boolean returned as the (first) output.
        
        if (feval_result.getExecutionStatus() != 0) {
            // Known status codes 1 to 4 each map to a message naming the parfor function; any
            // other value trips the assertion when assertions are enabled.
            switch (feval_result.getExecutionStatus()) {
            case 1:
                this.fError = "Error in remote execution of " + SessionConstants.sPARFOR_FUNCTION + " : COMPILE_ERROR";
                break;
            case 2:
                this.fError = "Error in remote execution of " + SessionConstants.sPARFOR_FUNCTION + " : RUNTIME_ERROR";
                break;
            case 3:
                this.fError = "Error in remote execution of " + SessionConstants.sPARFOR_FUNCTION + " : EXECUTION_DBQUIT";
                break;
            case 4:
                this.fError = "Error in remote execution of " + SessionConstants.sPARFOR_FUNCTION + " : EXECUTION_CTRLC";
                break;
            default:
                assert (false): "Unknown Execution status encountered : getExecutionStatus = " + feval_result.getExecutionStatus();

            }
            return;
        }
        
        this.fResult = feval_result.getResult();
        int nlhs = feval_result.getNlhs();
        
        // With nlhs 0 any output counts as an error; with nlhs 1 the output must be non-null and
        // must not be a one-element boolean array holding true.
        switch (nlhs) {
        case 0:
            if (fResult != null) {
                this.fError = "Error in remote execution of " + SessionConstants.sPARFOR_FUNCTION
                +" : non-null output for NLHS 0";
            }
            break;
        case 1:
            if (this.fResult == null) {
                this.fError = "Error in remote execution of " + SessionConstants.sPARFOR_FUNCTION
                +" : null output for NLHS 1";
                break;
            }
            
            if (outputSuggestsError(this.fResult)) {
              this.fError = "Error in remote execution of " + SessionConstants.sPARFOR_FUNCTION + " : a single boolean output indicates an error occurred";
            }
            
            break;
        default:
            // For two or more outputs the result must be an Object array of exactly nlhs entries;
            // e.g. with nlhs 2 and an array whose first entry is a one-element boolean array
            // holding true, the second entry becomes fError while fResult keeps the whole array.
            if ( (this.fResult instanceof Object[]) &&
                ((Object[])this.fResult).length == nlhs) {
                Object obj = ((Object[])this.fResult)[0];
                if (outputSuggestsError(obj)) {
                  this.fError = ((Object[])this.fResult)[1];
                }
                break;
            }
            this.fError = "Error in remote execution of " + SessionConstants.sPARFOR_FUNCTION
            + " : Object["+nlhs+"] expected : " + this.fResult+"received";
            
            break;
            
        }
    }
    
    /**
     * True only for a boolean array of length one whose element is true; a longer array, a false
     * element or any other type is not an error flag.
     */
    private boolean outputSuggestsError(Object obj) {
      if (obj instanceof boolean[]) {
        if (((boolean[]) obj).length == 1) {
          return ((boolean[]) obj)[0];
        }
      }
      return false;
    }
    
    public int getTag() { return fTag; }
    public boolean hasError() { return fError != null; }
    
    public Object getResult() { return fResult; }
    public Object getError() { return fError; }
    
}
