package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * User-facing storage errors. Any addition, deletion or renaming requires the
 * messages in the resource bundle to be updated accordingly.
 */
public enum StorageErrorCode implements I18nMatlabIdentifiedMessageCreator {
    // Caused by internal logic error and thus should not be reported to user.
    WorkUnitNotFound,
    NullWorkUnitID,
    
    // Error codes that can be caused by an error in the underlying data store.
    WorkUnitNotInDatabase,
    FindJobError,
    FindTaskError,
    CloseConnectionError,

    // Account for all errors that should not occur with a properly functioning database
    UpdateJobError,
    WriteJobError,
    WriteTaskError,
    UpdateTaskError,
    RemoveJobError,
    RemoveTaskError,
    ReadTasksError,
    CountTasksError,
    ReadJobsError, 
    PromoteJobError, 
    DemoteJobError, 
    AddToQueueError, 
    RemoveFromQueueError,
    DeserializeTaskError,
    DeserializeJobError, 
    VersionMismatchError;
    
    /**
     * Name of the resource bundle for this class.
     */
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.storage.resources.RES_errors";

    /**
     * Resource bundle key will be prefixed with this string.
     */
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.storage.";

    /**
     * The message id consists of RESOURCE_BUNDLE_KEY_PREFIX with '.' replaced with ':',
     * plus the error code.
     */
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:storage:";

    // Implementation of I18nMatlabIdentifiedMessageCreator

    /**
     * {@inheritDoc}
     */
    public String createMessage(Object... args) {
        // Both message methods resolve text through this constant's bundle name and bundle key
        // below.
        return MessageGenerator.createMessage(this, false, args);
    }

    /**
     * {@inheritDoc}
     */
    public String createLocalizedMessage(Object... args) {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }

    /**
     * {@inheritDoc}
     */
    public String getResourceBundleName() {
        return RESOURCE_BUNDLE_NAME;
    }

    /**
     * {@inheritDoc}
     */
    public String getBundleKey() {
        // The key is derived from the constant's name. For example, FindJobError gives
        // "parallel.cluster.storage.FindJobError", so renaming a constant breaks its bundle lookup
        // unless the bundle is updated too.
        return RESOURCE_BUNDLE_KEY_PREFIX + this.name();
    }

    /**
     * {@inheritDoc}
     */
    public String getMessageID() {
        // The message id is also derived from the name. For example, FindJobError gives
        // "parallel:cluster:storage:FindJobError", so renaming a constant changes the id reported
        // to MATLAB.
        return MATLAB_ERROR_ID_PREFIX + this.name();
    }

}
