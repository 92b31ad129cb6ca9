/*
 * Signals a failure involving a persistence directory and records the directory path together with
 * a message ID. Its message, localized message and message ID are not stored strings; each
 * accessor produces them on demand from the stored ID through an XMLMessageCreator.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

public class PersistenceDirException extends MJSException implements I18nMatlabIdentifiedException {
    private final BaseMsgID          fMessageID;
    private final String             fPersistenceDir;

    /**
     * Each exception instance gets its own creator, which the three message accessors below use.
     */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    public PersistenceDirException(BaseMsgID messageID, String persistenceDir, Throwable cause) {
        super(cause);
        fMessageID = messageID;
        fPersistenceDir = persistenceDir;
    }

    /**
     * Constructor for failures that have no underlying cause, such as a directory that could not
     * be created.
     */
    public PersistenceDirException(BaseMsgID messageID, String persistenceDir) {
        fMessageID = messageID;
        fPersistenceDir = persistenceDir;
    }

    public String getPersistenceDir() {
        return fPersistenceDir;
    }

    @Override
    public String getMessage() {
        // The message is produced from the ID each time it is requested, so constructor arguments
        // never supply the text.
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID() {
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
}
