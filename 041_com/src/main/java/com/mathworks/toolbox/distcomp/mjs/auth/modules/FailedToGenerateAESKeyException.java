/*
 * CryptoException raised when no AES KeyGenerator is available; both message forms are filled from
 * the wrapped cause's message.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

final class FailedToGenerateAESKeyException extends CryptoException
{
    private static final long serialVersionUID = 1L;

    FailedToGenerateAESKeyException(Throwable cause)
    {
        super(cause);
    }

    @Override
    protected BaseMsgID getFilledMessage()
    {
        // The message text comes from the cause, so this needs the non-null cause passed to the
        // constructor.
        return new mjs.FailedToGenerateAESKey(getCause().getMessage());
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage()
    {
        return new mjs.FailedToGenerateAESKey(getCause().getLocalizedMessage());
    }
}
