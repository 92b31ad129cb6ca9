package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

public enum StorageErrorCode implements I18nMatlabIdentifiedMessageCreator
{
    /**
     * Each constant's name() forms both its bundle key and its MATLAB identifier. For example,
     * ReadJobsError gives "parallel.cluster.storage.ReadJobsError" and
     * "parallel:cluster:storage:ReadJobsError". Renaming a constant changes both and needs a
     * matching entry in the resource bundle.
     */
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
    PromoteJobError,
    DemoteJobError,
    AddToQueueError,
    RemoveFromQueueError,
    DeserializeTaskError,
    DeserializeJobError,
    VersionMismatchError,
    NoDiskSpaceError,
    AnnotatedErrorTemplate;
    
    /**
     * Must name the bundle that holds a key for every constant, or message lookup cannot find the
     * text.
     */
    private static final String RESOURCE_BUNDLE_NAME = "com.mathworks.toolbox.distcomp.mjs.storage.resources.RES_errors";
    private static final String RESOURCE_BUNDLE_KEY_PREFIX = "parallel.cluster.storage."; 
    private static final String MATLAB_ERROR_ID_PREFIX = "parallel:cluster:storage:"; 
    
    @Override
    public String createMessage(Object... args)
    {
        return MessageGenerator.createMessage(this, false, args);
    }
    
    @Override
    public String createLocalizedMessage(Object... args)
    {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }
    
    /**
     * Returns the name of the {@link ResourceBundle} to be used that contains
     * the storage error messages.
     *
     * @return  the name of the message {@link ResourceBundle}.
     */
    @Override
    public String getResourceBundleName()
    {
        return RESOURCE_BUNDLE_NAME;
    }
    
    /**
     * Returns the key into the {@link ResourceBundle} of the message text for
     * this error code.
     *
     * @return  the key of the message for this error code.
     */
    @Override
    public String getBundleKey()
    {
        // The prefix ends in "." so the constant name follows directly.
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }
    
    /**
     * Returns the MATLAB-style identifier for this error condition.  This value
     * is intended for programmatic detection of the error type.
     *
     * @return  a MATLAB-style identifier for this error code.
     */
    @Override
    public String getMessageID()
    {
        // Callers match errors on this identifier, so it has to stay stable.
        return MATLAB_ERROR_ID_PREFIX + name();
    }
}
