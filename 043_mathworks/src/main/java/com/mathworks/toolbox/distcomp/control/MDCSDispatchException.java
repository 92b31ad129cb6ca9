/*
 * Wraps a causing throwable in a final DispatchException subtype, which sendAndRun throws when a
 * command is not executed.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.DispatchException;

/**
 * DispatchException for MDCS 
 */
public final class MDCSDispatchException extends DispatchException {
    public MDCSDispatchException(Throwable cause) {
        super(cause);
    }
}
