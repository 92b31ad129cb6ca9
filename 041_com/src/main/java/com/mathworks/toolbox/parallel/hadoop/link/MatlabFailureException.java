/*
 * Turns failures of MATLAB evaluations into unchecked exceptions that carry only a message, picked
 * from the most specific cause available. Stack traces are recorded only in debug mode.
 */
package com.mathworks.toolbox.parallel.hadoop.link;

import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.parallel.hadoop.JobUtils;

import java.util.concurrent.ExecutionException;

public class MatlabFailureException
    extends RuntimeException
{
    public MatlabFailureException(String aMessage)
    {
        super(aMessage);
    }

    public static MatlabFailureException wrapException(MvmExecutionException aMvmExecutionException)
    {
        // Order of preference is the Java cause's message, then the MVM-side cause's message, then
        // this exception's own message.
        if (aMvmExecutionException.getCause() != null) {
            return new MatlabFailureException(aMvmExecutionException.getCause().getMessage());
        } else if (aMvmExecutionException.getMvmCause() != null) {
            return new MatlabFailureException(aMvmExecutionException.getMvmCause().getMessage());
        } else {
            return new MatlabFailureException(aMvmExecutionException.getMessage());
        }
    }

    public static MatlabFailureException wrapException(ExecutionException aExecutionException)
    {
        if (aExecutionException instanceof MvmExecutionException) {
            return wrapException((MvmExecutionException) aExecutionException);
        } else {
            // Any other ExecutionException contributes the message of its wrapped cause.
            return new MatlabFailureException(aExecutionException.getCause().getMessage());
        }
    }

    @Override
    public Throwable fillInStackTrace()
    {
        // Returning this without filling in skips the cost of capturing the stack; a trace is kept
        // only when JobUtils.isMdceDebug() is true.
        return JobUtils.isMdceDebug() ? super.fillInStackTrace() : this;
    }
}
