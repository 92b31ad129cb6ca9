package com.mathworks.toolbox.distcomp.util;

/**
 * A specialized FormattableException subclass that uses a writeReplace()
 * method to send a backwards-compatible version of itself to remote ends
 * with an older version number.
 * 
 * The trick is to consider the cause of this class as being a 
 * DistcompDiagnosticException when it itself is one.
 */
public class DistcompDiagnosticException extends FormattableException
{
    static final long serialVersionUID = -2242523341101145875L;
    
    /**
     * Remote ends reporting a version below 9 receive the backwards-compatible copy from
     * writeReplace.
     */
    private static int VERSION_NUM_CUTOFF = 9;
    
    private Integer fRemoteVersionNum;

    public void setRemoteVersionNum(Integer aRemoteVersionNum)
    {
        fRemoteVersionNum = aRemoteVersionNum;
    }
    
    protected DistcompDiagnosticException(Throwable cause, Object resourceKey, Object... params)
    {
        super(cause, resourceKey, params);
    }
    
    protected Object writeReplace()
    {
        // for connections with version numbers equal or greater that the cutoff version,
        // always use proper serialization instance
        if (checkRecentVersion())
        {
            return this;
        }
        // otherwise, send a backwards-compatible version of the exception back
        else
        {
            // The copy replaces a FormattableException cause with a plain Exception. A
            // DistcompDiagnosticException cause is kept and given the same remote version, so it
            // is itself replaced when serialized.
            return new DistcompDiagnosticException(this);
        }
    }
    
    private boolean checkRecentVersion()
    {
        // An unset version counts as recent. The exception serializes as itself unless
        // setRemoteVersionNum was given a value below the cutoff.
        return fRemoteVersionNum == null || fRemoteVersionNum.intValue() >= VERSION_NUM_CUTOFF;
    }
    
    // Private constructor that creates a backwards-compatible copy of the
    // `original' exception.  If the original exception's cause is a
    // FormattableException subclass other than DistcompDiagnosticException,
    // then the cause for this instance is a vanilla Exception with the
    // original cause's message and cause set.
    private DistcompDiagnosticException(DistcompDiagnosticException original)
    {
        super(original.getMessage(), //
              getBackwardsCompatibleCause(original), //
              original.getResourceKey(), //
              original.getParams());
        
        // The original stack trace is kept, so the remote end sees where the error arose rather
        // than writeReplace.
        setStackTrace(original.getStackTrace());
    }
    
    private static Throwable getBackwardsCompatibleCause(DistcompDiagnosticException original)
    {
        Throwable cause = original.getCause();
        if (cause instanceof DistcompDiagnosticException)
        {
            ((DistcompDiagnosticException) cause).setRemoteVersionNum(original.fRemoteVersionNum);
        }
        else if (cause instanceof FormattableException)
        {
            // Only the message, cause and stack trace carry over. The resource key and params of
            // the replaced cause are not kept.
            Exception newCause = new Exception(cause.getMessage(), cause.getCause());
            newCause.setStackTrace(cause.getStackTrace());
            cause = newCause;
        }
        return cause;
    }
}
