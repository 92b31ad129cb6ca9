/*
 * Reports a failed write of key information, keeping the target directory alongside the cause.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.modules;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;

import java.io.File;

/**
 * Thrown when there is a problem writing key information to a directory.
 */
public class UnableToWriteKeyInformationToPathException extends ModuleCreationException {

    private final File fDirPath;

    public UnableToWriteKeyInformationToPathException(File dirPath, Throwable cause) {
        super(cause);
        this.fDirPath = dirPath;
    }


    @Override
    protected BaseMsgID getFilledMessage() {
        // Both message forms combine the directory path with the cause's message, plain here and
        // localized below, so the cause must be non-null when a message is built.
        return new mjs.UnableToWriteKeyInformationToPath(fDirPath.toString(), getCause().getMessage());
    }

    @Override
    protected BaseMsgID getFilledLocalizedMessage() {
        return new mjs.UnableToWriteKeyInformationToPath(fDirPath.toString(), getCause().getLocalizedMessage());
    }

}
