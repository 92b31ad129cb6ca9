package com.mathworks.toolbox.distcomp.storage;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * Base class for all data storage errors related to data not being in the database. Subclasses
 * are specific for each database.
 */
public abstract class DataNotFoundException extends DataStorageException {

    /**
     * Takes any message creator rather than one enum, so each database subclass can supply its own
     * code.
     */
    public DataNotFoundException(I18nMatlabIdentifiedMessageCreator errorCode, Object... params) {
        super(errorCode, params);
    }
}
