package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Logger;

import java.io.File;

/**
 * The owner's and others' read, write and execute permissions of a copied file, set on a local file
 * as far as the file system allows.
 */
final class FilePermissions {

    private final boolean fOwnerExecute;
    private final boolean fOwnerRead;
    private final boolean fOwnerWrite;
    private final boolean fOtherExecute;
    private final boolean fOtherRead;
    private final boolean fOtherWrite;

    FilePermissions(final boolean ownerExecute, final boolean ownerRead, final boolean ownerWrite,
                    final boolean otherExecute, final boolean otherRead, final boolean otherWrite) {
        fOwnerExecute = ownerExecute;
        fOwnerRead = ownerRead;
        fOwnerWrite = ownerWrite;
        fOtherExecute = otherExecute;
        fOtherRead = otherRead;
        fOtherWrite = otherWrite;
    }

    /**
     * Sets everybody's bits to the others' permissions, then the owner's bits; a bit the file
     * system refuses is logged, not thrown.
     */
    void setPermisions(final File localFile, final String logIDString) {
        final boolean set = localFile.setReadable(fOtherRead, false) & localFile.setReadable(fOwnerRead, true)
            & localFile.setWritable(fOtherWrite, false) & localFile.setWritable(fOwnerWrite, true)
            & localFile.setExecutable(fOtherExecute, false) & localFile.setExecutable(fOwnerExecute, true);
        if (!set) {
            Logger.LOGGER.fine(logIDString + ": could not set all permissions of " + localFile);
        }
    }
}
