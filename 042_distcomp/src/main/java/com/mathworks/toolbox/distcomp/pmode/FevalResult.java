package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * Final reply for the command with the given sequence number: an exception or a result, plus the
 * nlhs that was requested.
 */
class FevalResult extends DefaultFinalReturnMessage {
    private Exception fExceptionOrNull;
    private Object fResult;
    private int fnlhs;

    public FevalResult(Exception exceptionOrNull, Object result, int nlhs, long originalSequenceNumber) {
        super(originalSequenceNumber);
        fExceptionOrNull = exceptionOrNull;
        fResult = result;
        fnlhs = nlhs;
    }
    
    /**
     * Success depends only on the absence of an exception; a null result still counts as success.
     */
    public boolean isSuccess() {
        return fExceptionOrNull == null;
    }
    
    /**
     * Obtain Exception that was thrown, if it was, during <code>feval</code> execution
     * on the lab.
     * @return Exception or null if none was thrown
     */
    public Exception getException() {
        return fExceptionOrNull;
    }
    
    /**
     * Obtain the result of the execution. This can be any java object, such as
     * Mats, etc
     * @return the result
     */
    public Object getResult() {
        return fResult;
    }
    
    /**
     * Lets subclasses replace the result after construction, as FevalLargeDataResult does with its
     * buffer handles.
     */
    protected void setResult(Object result) {
        fResult = result;
    }
    
    /**
     * Dispose any resources associated with this FevalResult
     */
    public void dispose() {
    }
    
    /**
     * Nlhs determines the size of the result[]
     */
    public int getNlhs() {
        return fnlhs;
    }
    
    public String toString() {
        return "Command execution results for command " + fOriginalSequenceNumber + "\n" +
               "Exception: " + fExceptionOrNull;
    }
}
