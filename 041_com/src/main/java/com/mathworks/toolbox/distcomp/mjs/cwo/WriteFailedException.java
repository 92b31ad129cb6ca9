package com.mathworks.toolbox.distcomp.mjs.cwo;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

/**
 * Thrown when a task's command window output could not be written.
 */
public class WriteFailedException extends MJSException {

    private static final long serialVersionUID = 1L;

    public WriteFailedException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
