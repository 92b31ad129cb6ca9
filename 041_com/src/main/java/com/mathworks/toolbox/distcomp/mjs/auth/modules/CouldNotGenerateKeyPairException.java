/*
 * Wraps a failure to generate a key pair as a module creation exception, and fills both its plain
 * and localized messages from the wrapped cause's own message text.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

public class CouldNotGenerateKeyPairException extends ModuleCreationException {

    public CouldNotGenerateKeyPairException(final Throwable cause) {
        super(cause);
    }
    
    @Override
    protected BaseMsgID getFilledMessage() {
        return new mjs.CouldNotGenerateKeyPair(getCause().getMessage());
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new mjs.CouldNotGenerateKeyPair(getCause().getLocalizedMessage());
    }
}
