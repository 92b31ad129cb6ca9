/*
 * Storage exception for job and task read and write failures that adds no state of its own. Each
 * constructor passes straight to the matching StorageException constructor, so message lookup,
 * metric recording and the disk-space check all happen there.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import java.sql.SQLException;

/**
 * Exception thrown when problems occur writing Work Units (Jobs and Tasks)
 * to and from storage.
 */
public class WorkUnitStorageException extends StorageException {

    private static final long serialVersionUID = -4774569716239991825L;
    
    /**
     * Chosen by overload resolution when the cause is statically a SQLException. It reaches the
     * same super constructor as the Throwable form, which checks the H2 disk-space error code.
     */
    public WorkUnitStorageException(I18nMatlabIdentifiedMessageCreator messageCreator, 
            SQLException cause, Object ... args) {
        super(messageCreator, cause, args);
    }
    
    public WorkUnitStorageException(I18nMatlabIdentifiedMessageCreator messageCreator, 
            Throwable cause, Object ... args) {
        super(messageCreator, cause, args);
    }
    
    /**
     * Without a cause, the super constructor performs no disk-space check and records no storage
     * error metric.
     */
    public WorkUnitStorageException(I18nMatlabIdentifiedMessageCreator messageCreator, 
            Object ... args) {
        super(messageCreator, args);
    }
    
    public WorkUnitStorageException(BaseMsgID errorID, Throwable cause) {
        super(errorID, cause);
    }
    
    public WorkUnitStorageException(BaseMsgID errorID) {
        super(errorID);
    }
    
}
