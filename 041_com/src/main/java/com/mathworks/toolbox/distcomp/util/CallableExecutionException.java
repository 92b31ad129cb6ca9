package com.mathworks.toolbox.distcomp.util;

/**
 * For any _internal_ exceptions thrown as the result
 * of executing a Callable. This is NOT for exceptions thrown as the result of
 * executing a MATLAB Task.
 */
public class CallableExecutionException extends Exception {

    private static final long serialVersionUID = -767472065307102817L;

    /**
     * Package-private, so only code in this package can wrap a cause this way.
     */
    CallableExecutionException(final Throwable throwable) {
        super(throwable);
    }

}
