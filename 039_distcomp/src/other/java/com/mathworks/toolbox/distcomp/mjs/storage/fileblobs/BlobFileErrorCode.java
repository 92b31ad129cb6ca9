/*
 * Lists the error codes for blob-file storage failures and turns each into a message through
 * MessageGenerator. A constant's name is appended to fixed prefixes to form both its
 * resource-bundle key and its MATLAB error ID, so renaming a constant changes both.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum BlobFileErrorCode implements I18nMatlabIdentifiedMessageCreator {

    GetBlobFileError,
    GetAllBlobFilesError,
    PutBlobFileInfoError,
    CopyBlobFileInfoError,
    WriteBlobFileInfoError,
    RemoveBlobFileInfoError,
    CreateBlobFileError,
    RemoveBlobFileError,
    BlobFileNotFoundError,
    WriteBlobFileError,
    CopyBlobFileError,
    BlobFileExistsError,
    BlobFileAllocationError,
    RecreateBlobFileError,
    CreateRandomAccessFileError;
    private static final String RESOURCE_BUNDLE_NAME =
            "com.mathworks.toolbox.distcomp.mjs.storage.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX =
            "parallel.cluster.storage.";
    private static final String MATLAB_ERROR_ID_PREFIX =
            "parallel:cluster:storage:";

    public String createMessage(Object... args) {
        return MessageGenerator.createMessage(this, false, args);
    }

    public String createLocalizedMessage(Object... args) {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }

    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    /**
     * For CreateBlobFileError this gives "parallel.cluster.storage.CreateBlobFileError", and
     * getMessageID gives "parallel:cluster:storage:CreateBlobFileError".
     */
    public String getBundleKey() {
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }

    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + name();
    }
}
