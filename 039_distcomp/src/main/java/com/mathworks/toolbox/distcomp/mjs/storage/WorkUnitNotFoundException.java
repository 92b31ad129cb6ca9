package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

import java.sql.SQLException;

/**
 * <code>WorkUnitNotFoundException</code> is the exception thrown from {@link DatabaseStorage} when
 * a specified work unit does not exist in the database.
 */
public class WorkUnitNotFoundException extends StorageException {
    /**
     * Fixed WorkUnitNotFound catalog message with no cause.
     */
    @SuppressWarnings("unused")
    public WorkUnitNotFoundException() {
        super(StorageErrorCode.WorkUnitNotFound);
    }

    /**
     * Passing the SQLException as such lets the superclass add the disk-full note for H2 error
     * 90100. The cause must be non-null.
     */
    public WorkUnitNotFoundException(I18nMatlabIdentifiedMessageCreator creator, SQLException cause, Object... args) {
        super(creator, cause, args);
    }

    public WorkUnitNotFoundException(I18nMatlabIdentifiedMessageCreator creator, Throwable cause, Object... args) {
        super(creator, cause, args);
    }

    public WorkUnitNotFoundException(I18nMatlabIdentifiedMessageCreator creator, Object... args) {
        super(creator, args);
    }
}
