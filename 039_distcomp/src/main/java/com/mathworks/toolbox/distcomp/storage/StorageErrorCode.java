/*
 * Each constant names one storage failure and lends it text and identifiers. The resource-bundle
 * key and the MATLAB error ID are both built by appending the constant's name to a fixed prefix,
 * so renaming a constant changes both strings. Message text itself is produced by MessageGenerator
 * from the constant and the caller's arguments.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Generic storage errors.
 * <p>
 */
public enum StorageErrorCode
    implements I18nMatlabIdentifiedMessageCreator {
    WorkUnitNotFound,
    NullWorkUnitID,
    WorkUnitNotInDatabase,
    FindJobError,
    FindTaskError,
    CloseConnectionError,
    UpdateJobError,
    WriteJobError,
    WriteTaskError,
    UpdateTaskError,
    RemoveJobError,
    RemoveTaskError,
    ReadTasksError,
    CountTasksError,
    ReadJobsError,
    SequenceNumberError;

    /* Resource bundle information */
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks."
        + "toolbox.distcomp.storage.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX =
        "parallel.cluster.storage.";

    /* MATLAB ID information */
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:"
        + "storage:";

    /**
     * Passes the same false flag as the localized variant below; only the choice of generator
     * method differs.
     */
    public String createMessage(final Object ... arguments) {
        return MessageGenerator.createMessage(this, false, arguments);
    }

    public String createLocalizedMessage(final Object ... arguments) {
        return MessageGenerator.createLocalizedMessage(this, false, arguments);
    }

    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    public String getBundleKey() {
        // For example, FindJobError yields "parallel.cluster.storage.FindJobError".
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }

    public String getMessageID() {
        // For example, FindJobError yields "parallel:cluster:storage:FindJobError".
        return MATLAB_ERROR_ID_PREFIX + name();
    }

}
