/*
 * Lists the error codes for blob file metadata and data access failures and maps each one to a
 * resource bundle key and a MATLAB error id derived from its constant name. Message text is built
 * by MessageGenerator from this code and the given arguments.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum BlobFileErrorCode implements I18nMatlabIdentifiedMessageCreator {

    // Blob file storage errors
    GetBlobFileError,

    GetAllBlobFilesError,

    PutBlobFileInfoError,

    CopyBlobFileInfoError,

    WriteBlobFileInfoError,

    RemoveBlobFileInfoError,

    // Blob file data access errors
    CreateBlobFileError,
    
    RemoveBlobFileError,

    BlobFileNotFoundError,

    WriteBlobFileError,

    CopyBlobFileError,

    BlobFileExistsError,

    BlobFileAllocationError,

    RecreateBlobFileError,
    
    CreateRandomAccessFileError,
    
    ReadBlobFileInfoError;

    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mjs.storage.resources.RES_errors";
    /**
     * Prefixed to the constant name to form the bundle key, so CreateBlobFileError looks up
     * "parallel.cluster.storage.CreateBlobFileError".
     */
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.storage.";
    /**
     * Prefixed to the constant name to form the error id, so CreateBlobFileError becomes
     * "parallel:cluster:storage:CreateBlobFileError". Renaming a constant changes both its error
     * id and its bundle key.
     */
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:storage:";

    @Override
    public String createMessage(final Object... args) {
        return MessageGenerator.createMessage(this, false, args);
    }

    @Override
    public String createLocalizedMessage(final Object... args) {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }

    @Override
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    @Override
    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }

    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + name();
    }
    
}
