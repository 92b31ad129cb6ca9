/*
 * Module creation failure that records which directory key information could not be written to.
 * Both of its messages combine that path with the message of the cause.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

import java.io.File;

/**
 * Exception class for when key information cannot be written to a path.
 */
public class UnableToWriteKeyInformationToPathException extends ModuleCreationException
{
    /**
     * The path is kept so the messages can be built when they are requested.
     */
    private final File fDirPath;

    UnableToWriteKeyInformationToPathException(final File dirPath,
                                                 final Throwable cause)
    {
        super(cause);
        fDirPath = dirPath;
    }

    @Override
    protected BaseMsgID getFilledMessage()
    {
        // Uses the cause's plain message, while the localized variant below uses its localized
        // message.
        return new mjs.UnableToWriteKeyInformationToPath(fDirPath.toString(), getCause().getMessage());
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage()
    {
        return new mjs.UnableToWriteKeyInformationToPath(fDirPath.toString(), getCause().getLocalizedMessage());
    }
}
