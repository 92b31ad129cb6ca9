package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

/**
 * Error codes associated with the Storage interface of the
 * MATLAB Job Scheduler.
 *
 */
public enum StorageErrorCode implements I18nMatlabIdentifiedMessageCreator {
    
    /**
     * Each constant's name becomes part of both its bundle key and its MATLAB message ID, so
     * renaming a constant changes both and must match the resource bundle entries.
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
    /**
     * Used by StorageException to join two already-localized messages, the original error and the
     * NoDiskSpaceError hint, when the cause reports no disk space.
     */
    AnnotatedErrorTemplate,
    GetFileSizeError;
    
    /** Name of the resource bundle for all storage error messages. */
    private static final String RESOURCE_BUNDLE_NAME =
        "com.mathworks.toolbox.distcomp.mjs.storage.resources.RES_errors";
    /** Prefix used in the resource bundle to differentiate storage
     * error message keys. */
    private static final String RESOURCE_BUNDLE_KEY_PREFIX =
        "parallel.cluster.storage.";
    /** Prefix used in the message ID to differentiate storage
     * error message IDs. */
    private static final String MATLAB_ERROR_ID_PREFIX = 
        "parallel:cluster:storage:";
    
    /**
     * Creates a message in the default locale (English). 
     * The message is not localized.
     *
     * @param args Arguments to pass to the string formatter.
     * @return The message localized to the default locale (English).
     */
    
    @Override
	public String createMessage(Object ... args)
    {
        return MessageGenerator.createMessage(this, false, args);
    }
    
    /**
     * Creates a message localized to the client's default locale.
     * 
     * @param args Arguments to pass to the string formatter.
     * @return The localized message.
     */
    
    @Override
	public String createLocalizedMessage(Object ... args)
    {
        return MessageGenerator.createLocalizedMessage(this, false, args);
    }
    
    /**
     * Get the resource bundle name that the messages can be found in.
     * @return The resource bundle name.
     */
    @Override
	public String getResourceBundleName()
    {
        return RESOURCE_BUNDLE_NAME;
    }
    
    /**
     * Get the resource bundle key that the message can be found under.
     * @return The resource bundle key.
     */
    @Override
	public String getBundleKey()
    {
        // For example, WorkUnitNotFound gives the key parallel.cluster.storage.WorkUnitNotFound.
        return RESOURCE_BUNDLE_KEY_PREFIX + name();
    }
    
    /**
     * Get the MATLAB error message ID.
     * @return The MATLAB message ID.
     */
    @Override
	public String getMessageID()
    {
        // For example, WorkUnitNotFound gives the ID parallel:cluster:storage:WorkUnitNotFound.
        // The separators differ from the bundle key's.
        return MATLAB_ERROR_ID_PREFIX + name();
    }

}
