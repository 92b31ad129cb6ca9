/*
 * StorageException subtype raised when a work unit cannot be found; it can be built with a default
 * code or with any message creator.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Generic exception for work units not being found.
 * <p>
 */
public class WorkUnitNotFoundException extends StorageException {

    /**
     * Uses StorageErrorCode.WorkUnitNotFound with no arguments, so the message ID is
     * "parallel:cluster:storage:WorkUnitNotFound".
     */
    public WorkUnitNotFoundException() {
        super(StorageErrorCode.WorkUnitNotFound);
    }

    public WorkUnitNotFoundException(
        final I18nMatlabIdentifiedMessageCreator errorMessageCreator,
        final Throwable cause, final Object ... arguments) {
        super(errorMessageCreator, cause, arguments);
    }

    public WorkUnitNotFoundException(
        final I18nMatlabIdentifiedMessageCreator errorMessageCreator,
        final Object ... arguments) {
        super(errorMessageCreator, arguments);
    }
}
