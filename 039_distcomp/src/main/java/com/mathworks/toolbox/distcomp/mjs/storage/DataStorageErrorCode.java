package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Error codes for {@code DataStorageException}s.
 *
 * The string values of these enum constants are IDs for messages in
 * {@code RES_errors.xml} and are intended for internal use by the data storage
 * and its helpers, hence the somewhat cryptic internal names and descriptions.
 */
public enum DataStorageErrorCode implements I18nMatlabIdentifiedMessageCreator {
    /**
     * Each name builds the bundle key and error ID below. This prefix and bundle are shared with
     * CredentialStorageErrorCode, so names must not collide across the two enums.
     */
    JobDataRemoveError,
    CopyDataError,
    AppendDataError,
    WorkUnitDataRemoveError,
    UpdateDataError,
    ReadDataError,
    PutDataError,
    DataNotFoundError;

    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mjs.storage.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.storage.";
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:storage:";

    @Override
    public String createMessage(Object... args) {
        return MessageGenerator.createMessage(this, false, args);
    }
    @Override
    public String createLocalizedMessage(Object... args) {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }
    @Override
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }
    @Override
    public String getBundleKey() {
        // For example, ReadDataError gives "parallel.cluster.storage.ReadDataError".
        return RESOURCE_BUNDLE_KEY_PREFIX + this.name();
    }
    @Override
    public String getMessageID() {
        // For example, ReadDataError gives "parallel:cluster:storage:ReadDataError".
        return MATLAB_ERROR_ID_PREFIX + this.name();
    }
}
