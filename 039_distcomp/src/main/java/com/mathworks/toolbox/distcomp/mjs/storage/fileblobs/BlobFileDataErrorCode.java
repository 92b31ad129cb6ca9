/*
 * Error codes for failures reading, writing, updating, copying or removing blob file data. Each
 * constant's name is appended to a fixed prefix to form both its resource bundle key and its
 * MATLAB error identifier, and MessageGenerator builds the message text from these.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Errors associated with blob file data.
 */
public enum BlobFileDataErrorCode implements I18nMatlabIdentifiedMessageCreator {

    ReadBlobFileDataError,

    WriteBlobFileDataError,

    UpdateBlobFileDataError,

    CopyBlobFileDataError,

    RemoveAllBlobFileDataError;

    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mjs.storage.resources.RES_errors";

    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.storage.";

    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:storage:";


    @Override
    public String createMessage( Object... args ) {
        return MessageGenerator.createMessage( this, false, args );
    }

    @Override
    public String createLocalizedMessage( Object... args ) {
        return MessageGenerator.createLocalizedMessage( this, false, args );
    }

    @Override
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    @Override
    public String getBundleKey() {
        // For example, UpdateBlobFileDataError maps to the key
        // "parallel.cluster.storage.UpdateBlobFileDataError".
        return RESOURCE_BUNDLE_KEY_PREFIX + this.name();
    }

    @Override
    public String getMessageID() {
        // For example, ReadBlobFileDataError yields
        // "parallel:cluster:storage:ReadBlobFileDataError", so renaming a constant changes both
        // its identifier and its bundle key.
        return MATLAB_ERROR_ID_PREFIX + this.name();
    }
}
