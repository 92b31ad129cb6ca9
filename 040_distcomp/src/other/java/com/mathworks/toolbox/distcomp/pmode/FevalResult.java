package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.DefaultFinalReturnMessage;

/**
 * Common interface for the results of a feval
 */
abstract class FevalResult extends DefaultFinalReturnMessage {
    
    private static final long serialVersionUID = 7769876770478374913L;

    /**
     * null means success; isSuccess() and getException() both rely on it.
     */
    private final Exception fExceptionOrNull;
    
    /** Number of requested variables */
    private final int fNlhs;
    
    FevalResult(final long originalSequenceNumber,
                final int nlhs,
                final Exception exceptionOrNull) {
        // The sequence number is kept by the superclass and shown by toString().
        super(originalSequenceNumber);
        this.fNlhs = nlhs;
        this.fExceptionOrNull = exceptionOrNull;
    }
    
    /**
     * @return true if the execution completed successfully
     */
    public boolean isSuccess() {
        return this.fExceptionOrNull == null;
    }
    
    /**
     * Get any exception encountered, or {@code null} if the execution
     * completed successfully.
     * @return an Exception or {@code null}
     */
    public Exception getException() {
        return this.fExceptionOrNull;
    }

    /**
     * @return The actual result object
     */
    public abstract Object getResult();
    
    /**
     * Do any required cleanup
     */
    public abstract void dispose();
    
    /**
     * @return The number of lhs requested
     */
    public int getNlhs() {
        return this.fNlhs;
    }
    
    @Override
    public String toString() {
        // On success the exception part prints as "null".
        return "Command execution results for command " + this.fOriginalSequenceNumber
               + "\n" + "Exception: " + this.fExceptionOrNull;
    }
}
