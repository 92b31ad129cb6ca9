/*
 * A ServiceStarterException subtype whose three constructors take a message ID, a cause, or both,
 * and pass them unchanged to the superclass.
 */
package com.mathworks.toolbox.distcomp.util;

import com.mathworks.resource_core.BaseMsgID;

public class KeyStoreException extends ServiceStarterException {
    public KeyStoreException(BaseMsgID msg) {
        super(msg);
    }

    public KeyStoreException(BaseMsgID msg, Throwable t) {
        super(msg, t);
    }

    public KeyStoreException(Throwable t) {
        super(t);
    }
}
