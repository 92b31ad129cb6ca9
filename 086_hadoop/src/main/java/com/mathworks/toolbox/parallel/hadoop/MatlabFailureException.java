package com.mathworks.toolbox.parallel.hadoop;

import com.mathworks.mvm.exec.MvmExecutionException;

/**
 * An Exception from MATLAB execution
 */
class MatlabFailureException extends RuntimeException {

    /**
     * Creates a MatlabFailureException with the MATLAB error
     * @param matlabError The cause of the exception
     */
    public MatlabFailureException(String matlabError) {
        super(matlabError);
    }

    /**
     * Converts a MvmExecutionException into a MatlabFailureException
     * @param e The MvmExecutionException to convert
     */
    public static MatlabFailureException wrapException(MvmExecutionException e) {
        // The Java cause's message is preferred. The MVM cause is used only when there is no Java
        // cause.
        if (e.getCause() != null) {
            return new MatlabFailureException(e.getCause().getMessage());
        } else {
            return new MatlabFailureException(e.getMvmCause().getMessage());
        }
    }

    /**
     * Only fills in the stack trace in debug mode, to improve the tidiness of error messages
     */
    @Override
    public Throwable fillInStackTrace() {
        // Outside debug mode the stack trace stays empty, so only the MATLAB message is reported.
        if (TaskUtils.isMdceDebug()) {
            return super.fillInStackTrace();
        } else {
            return this;
        }
    }
}
