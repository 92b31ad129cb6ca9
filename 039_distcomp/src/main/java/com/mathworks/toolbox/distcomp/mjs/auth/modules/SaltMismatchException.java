/*
 * Signals a salt mismatch as a CryptoException. Its plain and localized messages both come from
 * one fixed catalogue ID built at construction.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

public class SaltMismatchException extends CryptoException {
    
    private final BaseMsgID fBaseMsgID;

    /**
     * Package-private, so only code in this package can raise it.
     */
    SaltMismatchException() {
        super();
        fBaseMsgID = new mjs.SaltMismatchError();
    }

    @Override
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }
    
}
