/*
 * StorageException subtype for work-unit storage failures; its two constructors, with and without
 * a cause, only forward the message creator and arguments to the superclass.
 */
package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Generic exception for storage of work units.
 * <p>
 */
public class WorkUnitStorageException extends StorageException {

    public WorkUnitStorageException(
        final I18nMatlabIdentifiedMessageCreator errorMessageCreator,
        final Throwable cause, final Object ... arguments) {
        // The cause goes to MJSException through the superclass constructor.
        super(errorMessageCreator, cause, arguments);
    }

    public WorkUnitStorageException(
        final I18nMatlabIdentifiedMessageCreator errorMessageCreator,
        final Object ... arguments) {
        super(errorMessageCreator, arguments);
    }
    
}
