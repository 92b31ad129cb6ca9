package com.mathworks.toolbox.distcomp.mjs.service;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * This Exception is thrown whenever a problem occurs related to the persistence directory.
 */
public class PersistenceDirException extends MJSException implements I18nMatlabIdentifiedException
{
    /** Creator used to create I18n messages from catalog IDs */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    /**
     * The message ID, from the I18n code, used to give information about what was wrong with
     * the persistence directory.
     */
    private final BaseMsgID fMessageID;

    /** The location of the persistence directory. */
    private final String fPersistenceDir;

    
    /**
     * Create a new instance of an Exception that signals a problem with the persistence
     * directory.  This one will wrap a previous exception.
     *
     * @param messageID   The message number about the nature of the problem.
     * @param persistenceDir   The persistence directory.
     * @param e        The exception that caused the problem.
     */
    public PersistenceDirException(BaseMsgID messageID, String persistenceDir, Throwable e)
    {
        // The cause is kept only as the wrapped exception. The text from getMessage comes from
        // fMessageID, not from e.
        super(e);
        fMessageID   = messageID;
        fPersistenceDir = persistenceDir;
    }


    /**
     * Create a new instance of an Exception that signals a problem with the persistence
     * directory.
     *
     * @param messageID   The message number about the nature of the problem.
     * @param persistenceDir   The persistence directory.
     */
    public PersistenceDirException(BaseMsgID messageID, String persistenceDir)
    {
        // This constructor sets no cause.
        super();

        fMessageID   = messageID;
        fPersistenceDir = persistenceDir;
    }

    /**
     * @return the persistence Directory chosen
     */
    public String getPersistenceDir()
    {
        return fPersistenceDir;
    }

    public String getMessage()
    {
        // The message is built from the catalog each time it is asked for, not stored. The
        // persistence directory is not passed in.
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    public String getLocalizedMessage()
    {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    public String getMessageID()
    {
        // This joins the catalog ID and the message ID with a colon. The constructors accept a
        // null message ID, but that makes this method throw NullPointerException.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
