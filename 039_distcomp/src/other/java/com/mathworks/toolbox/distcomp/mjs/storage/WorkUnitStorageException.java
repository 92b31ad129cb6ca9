/*
 * Storage exception for work-unit operations. Its five constructors only forward to
 * StorageException, so only the SQLException form gets the disk-full annotation.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import java.sql.SQLException;

/**
 * <code>WorkUnitStorageException</code> is the exception thrown from {@link WorkUnitStorage} when an
 * error occurs in the {@link WorkUnitStorage} routine.
 */
public class WorkUnitStorageException extends StorageException {
    /**
     * Overload resolution chooses this form only when the cause's static type is SQLException.
     * Otherwise the Throwable form is used.
     */
    public WorkUnitStorageException(I18nMatlabIdentifiedMessageCreator creator, SQLException cause, Object... args) {
        super(creator, cause, args);
    }

    public WorkUnitStorageException(I18nMatlabIdentifiedMessageCreator creator, Throwable cause, Object... args) {
        super(creator, cause, args);
    }

    public WorkUnitStorageException(I18nMatlabIdentifiedMessageCreator creator, Object... args) {
        super(creator, args);
    }

    public WorkUnitStorageException(BaseMsgID messageId, Throwable cause) {
        super(messageId, cause);
    }

    public WorkUnitStorageException(BaseMsgID messageId) {
        super(messageId);
    }
}
