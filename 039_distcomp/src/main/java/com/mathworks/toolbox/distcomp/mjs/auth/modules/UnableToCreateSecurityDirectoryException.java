package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.auth.CryptoException;

import java.io.File;

/**
 * Exception to indicate we're unable to create a security directory.
 */
public class UnableToCreateSecurityDirectoryException extends CryptoException
{
    /**
     * Built once from the directory path and returned for both the plain and the localized
     * message.
     */
    private final BaseMsgID fBaseMsgID;

    /**
     * Creates a {@code UnableToCreateSecurityDirectoryException}.
     * <p>
     * @param dir the security directory
     */
    UnableToCreateSecurityDirectoryException(final File dir)
    {
        // dir must be non-null. Its toString form is the only message argument.
        fBaseMsgID = new mjs.UnableToCreateSecurityDirectory(dir.toString());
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
