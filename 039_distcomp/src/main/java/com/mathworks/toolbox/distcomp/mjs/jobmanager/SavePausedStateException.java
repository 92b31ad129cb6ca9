package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Exception signalling that the job manager was unable to save the paused
 * state.
 */
public class SavePausedStateException extends MJSException {

    /**
     * The message and cause are passed unchanged to MJSException.
     */
    public SavePausedStateException(final String message,
                                    final Throwable causingException) {
        super(message, causingException);
    }

}
