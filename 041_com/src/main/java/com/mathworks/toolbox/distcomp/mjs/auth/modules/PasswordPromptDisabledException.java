/*
 * Reports that authentication needed a password prompt the client cannot show.
 * RemoteAuthorisationModuleImpl.errorIfNotInteractive throws it when no consumer factory is set or
 * the factory is not interactive.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;

/**
 * Exception class indicating that a password prompt was needed to complete the operation but was explicitly
 * disabled.
 */
final class PasswordPromptDisabledException extends AuthorisationFailedException
{
    private static final long serialVersionUID = 1L;

    private final BaseMsgID fBaseMsgID;

    PasswordPromptDisabledException( final UserIdentity identity )
    {
        super( identity );
        // The message takes no arguments, so this one object serves as both the plain and the
        // localized message.
        fBaseMsgID = new mjs.NoPasswordPrompt();
    }

    @Override
    protected BaseMsgID getFilledMessage()
    {
        return fBaseMsgID;
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage()
    {
        return fBaseMsgID;
    }
}
