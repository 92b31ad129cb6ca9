/*
 * A final TaskExecutionException for credential failures; both constructors hand the message ID,
 * and optionally a cause, straight to the superclass.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.resource_core.BaseMsgID;

public final class InvalidCredentialsException extends TaskExecutionException {

    public InvalidCredentialsException(BaseMsgID id) {
        super(id);
    }
    
    public InvalidCredentialsException(BaseMsgID id, Throwable t) {
        super(id, t);
    }
}
