package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Exception signalling that the job manager was unable to save the running
 * state.
 */
public class SaveRunningStateException extends MJSException {

    /**
     * The message and cause are passed unchanged to MJSException.
     */
    public SaveRunningStateException(final String message,
                                     final Throwable causingException) {
        super(message, causingException);
    }

}
