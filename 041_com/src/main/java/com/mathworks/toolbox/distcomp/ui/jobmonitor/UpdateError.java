package com.mathworks.toolbox.distcomp.ui.jobmonitor;

/**
 * Contains the error string and ID if an update error occurred
 */
public final class UpdateError {
    private final String fErrorMessage;
    private final String fErrorId;
            
    /**
     * Either value may be null or empty; createErrorResponse builds one from whatever MATLAB
     * returned.
     */
    UpdateError(final String error, final String errorId) {
        fErrorMessage = error;
        fErrorId = errorId;
    }
    
    public String getErrorMessage() { return fErrorMessage; }

    public String getErrorId() { return fErrorId; }
}
