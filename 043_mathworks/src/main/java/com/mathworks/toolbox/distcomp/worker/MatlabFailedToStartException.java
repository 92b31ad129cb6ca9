/*
 * Exception reporting that MATLAB did not start, carrying a message, a cause or both, and
 * optionally the name of a MATLAB output file.
 */
package com.mathworks.toolbox.distcomp.worker;

public class MatlabFailedToStartException extends Exception
{

    /**
     * Only the three-argument constructor assigns this field, so every other constructor leaves it
     * null.
     */
    private String fMatlabOutputFile;

    public MatlabFailedToStartException(final String message,
                                        final Throwable cause,
                                        final String matlabOutputFile)
    {
        super(message, cause);
        fMatlabOutputFile = matlabOutputFile;
    }

    public MatlabFailedToStartException(final String message)
    {
        super(message);
    }
    
    public MatlabFailedToStartException(final Throwable cause)
    {
        super(cause);
    }

    public MatlabFailedToStartException(final String message,
                                        final Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Callers should expect null unless the exception was built with the output-file constructor.
     */
    public String getMatlabOutputFile()
    {
        return fMatlabOutputFile;
    }
}
