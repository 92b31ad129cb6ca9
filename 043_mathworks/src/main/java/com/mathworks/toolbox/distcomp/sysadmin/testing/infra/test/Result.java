package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import com.mathworks.toolbox.distcomp.control.RemoteCommandResults;
import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;

import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This is a base class for the results of running infrastructure tests.
 */
abstract public class Result implements RemoteCommandResults {
    /**
     * A null status means nothing has been recorded yet. isSuccessful and isSkipped both return
     * false in that state.
     */
    private Exception fFailure = null;
    private Vector<String> fInfo;
    private String fReason = null;
    private ReturnStatus fStatus = null;
    /**
     * Both message lists start empty and only grow. The getters hand out the live vectors, so
     * callers see later additions.
     */
    private Vector<String> fWarning = new Vector<String>();
    
    public Result() {
        fInfo = new Vector<String>();
    }

    /**
     * Returns the ReturnStatus for this result.
     * 
     * @return a ReturnStatus
     * 
     * @see ReturnStatus
     */
    ReturnStatus getReturnStatus() {
        return fStatus;
    }

    /**
     * Returns the status of this Result.
     * 
     * @return true
     *             iff this Result has been created and has a ReturnStatus of SUCCESS, INFO or WARNING.
     *
     * @see ReturnStatus
     */
    boolean isSuccessful() {
        // Returns false for a null status, for SKIPPED and for ERROR.
        return fStatus == ReturnStatus.SUCCESS
                    || fStatus == ReturnStatus.INFO
                    || fStatus == ReturnStatus.WARNING;
    }

    /**
     * Returns true if the Result represents not having run yet.
     * 
     * @return true
     *             iff this test was skipped.
     */
    boolean isSkipped() {
        return fStatus == ReturnStatus.SKIPPED;
    }

    /**
     * Called to indicate success.
     */
    void setSuccess() {
        setReturnStatus(ReturnStatus.SUCCESS);
    }

    /**
     * Called to indicate INFO.
     * 
     * @param info Information to put in the result.
     */
    void addInfo( String info ) {
        // Messages always accumulate, but the status is raised only if INFO outranks the current
        // one.
        fInfo.addElement( info );
        setReturnStatus( ReturnStatus.INFO );
    }

    /**
     * Returns info.
     * 
     * @return info
     */
    Collection<String> getInfos() {
        return fInfo;
    }

    /**
     * Called to indicate a non-fatal problem.
     * 
     * @param warning Warning to put in the result.
     */
    void addWarning(String warning) {
        fWarning.addElement(warning);
        setReturnStatus(ReturnStatus.WARNING);
    }

    /**
     * Returns the list of non-fatal problems which occurred during execution.
     * 
     * @return The list of warnings for this result.
     */
    Collection<String> getWarnings() {
        return fWarning;
    }

    /**
     * Called to indicate a failure was detected. This method also stores the
     * Exception which indicates the failure.
     * 
     * @param x Exception that represents the failure, which has been caught.
     */
    void setFailure(Exception x) {
        fFailure = x;
        setReturnStatus(ReturnStatus.ERROR);
    }

    /**
     * Returns the exception that was thrown when the test failed.
     * 
     * @return this Result's failure Exception.
     */
    Exception getException() {
        return fFailure;
    }

    /**
     * Called when the test has not been run.
     * 
     * @param message the reason the test was skipped.
     */
    void setSkipped(String message) {
        fReason = message;
        setReturnStatus(ReturnStatus.SKIPPED);
    }

    /**
     * Sets the return status to the ReturnStatus given as a parameter if it is
     * more severe than the existing ReturnStatus.
     * 
     * @param status The ReturnStatus to set if more severe than the existing one.
     */
    private void setReturnStatus(final ReturnStatus status) {
        // Severity is the declaration order of ReturnStatus: a later constant replaces an earlier
        // one, never the reverse. The final status is therefore the most severe one ever set,
        // whatever the call order.
        if (fStatus == null || status.ordinal() > fStatus.ordinal()) {
            fStatus = status;
        }
    }

    /**
     * Returns a string representation of this Result.
     * 
     * @return a String
     *             with more information based on the Result's ReturnStatus.
     */
    public String toString() {
        if (fStatus == null) {
            return "";
        }
    	
    	switch (fStatus) {
            case INFO:
                try {
                    // Only the newest message is shown.
                    return fInfo.lastElement();
                } catch (NoSuchElementException x) {
                    return ""; 
                }
            case WARNING:
                try {
                    return fWarning.lastElement();
                } catch (NoSuchElementException x) {
                    return "";
                }
            case ERROR:
                String failureMsg = fFailure.toString();
                final Throwable cause = fFailure.getCause();
                if (cause != null) {
                    // Newlines in the cause are flattened so the whole failure text stays on one
                    // line.
                    failureMsg += " Cause: " + cause.toString().replaceAll("\n", " ");
                }
                return failureMsg;
            case SKIPPED:
                // This is null if setSkipped was given null.
                return fReason;

            // for SUCCESS, we do not want any output.                    
            default:
                return "";
        }
    }
}
