/*
 * Crypto exception for an MDCS command that fails verification. Whether or not it wraps a cause,
 * both the plain and the localized message hooks return the same message ID object, which is
 * created once per exception.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

final class FailedToVerifyMDCSCommandException extends CryptoException {
    private static final long serialVersionUID = 1L;

    private final BaseMsgID fBaseMsgID = new mjs.FailedToVerifyMDCSCommand();

    FailedToVerifyMDCSCommandException(Throwable cause) {
        super(cause);
    }

    FailedToVerifyMDCSCommandException() {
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
