/*
 * Error codes for InMemoryDataStorage failures, each mapping its enum name to a resource bundle
 * key and a MATLAB error identifier. Message text comes from MessageGenerator, which is handed
 * this constant and looks the message up through the bundle name and key given here.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/** Enumerates the valid codes that can be thrown by the {@link InMemoryDataStorage} class. */
public enum InMemoryDataStorageErrorCode implements I18nMatlabIdentifiedMessageCreator {
    /**
     * Constant names are part of the bundle keys and message IDs, so renaming one changes both.
     */
    UpdateInMemoryDataError,
    ReadInMemoryDataError,
    InMemoryDataNotFoundError,
    AppendInMemoryDataError,
    PutInMemoryDataError;

    private static final String RESOURCE_BUNDLE_NAME =
        "com.mathworks.toolbox.distcomp.mjs.storage.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX =
        "parallel.cluster.storage.";
    private static final String MATLAB_ERROR_ID_PREFIX =
        "parallel:cluster:storage:";

    @Override
    public String createMessage(Object... arguments) {
        return MessageGenerator.createMessage(this, false, arguments);
    }

    @Override
    public String createLocalizedMessage(Object... arguments) {
        return MessageGenerator.createLocalizedMessage(this, false, arguments);
    }

    @Override
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    @Override
    public String getBundleKey() {
        // Key is the prefix plus the constant name, e.g. UpdateInMemoryDataError gives
        // parallel.cluster.storage.UpdateInMemoryDataError.
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }

    @Override
    public String getMessageID() {
        // Same scheme with the colon prefix, e.g. PutInMemoryDataError gives
        // parallel:cluster:storage:PutInMemoryDataError.
        return MATLAB_ERROR_ID_PREFIX + this.name();
    }
}
