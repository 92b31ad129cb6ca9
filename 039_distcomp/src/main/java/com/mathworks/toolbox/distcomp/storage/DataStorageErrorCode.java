/*
 * Enumerates storage error codes and turns each into message text through MessageGenerator. Both
 * the resource-bundle key and the MATLAB message ID are built from the constant's name.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Error codes specific to operations on the storage module.
 */
public enum DataStorageErrorCode implements I18nMatlabIdentifiedMessageCreator {

    JobDataRemoveError, CopyDataError, AppendDataError,
    WorkUnitDataRemoveError, UpdateDataError, ReadDataError,
    PutDataError, H2DataNotFoundError;

    private static final String RESOURCE_BUNDLE_NAME =
        "com.mathworks.toolbox.distcomp.storage.resources.RES_errors";

    private static final String RESOURCE_BUNDLE_KEY_PREFIX =
        "parallel.cluster.storage.";

    private static final String MATLAB_ERROR_ID_PREFIX =
       "parallel:cluster:storage:";

    public String createMessage(final Object... params) {
        return MessageGenerator.createMessage(this, false, params);
    }

    public String createLocalizedMessage(final Object... params) {
        return MessageGenerator.createLocalizedMessage(this, false, params);
    }

    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    public String getBundleKey() {
        // For ReadDataError the key is "parallel.cluster.storage.ReadDataError", so the bundle
        // must hold one entry per constant name.
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }

    /**
     * For ReadDataError the ID is "parallel:cluster:storage:ReadDataError".
     */
    public String getMessageID() {
        return MATLAB_ERROR_ID_PREFIX + name();
    }
}
