/*
 * Wraps any Throwable as a RemoteException for RMI and Jini communication. It builds its messages
 * each time they are read instead of storing text: each getter puts the cause's own message into a
 * PCTOrMDCSException message ID and formats it with an XML message creator.
 */
package com.mathworks.toolbox.distcomp.distcompobjects;

import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.rmi.RemoteException;

/**
 * General Exception for all distcomp RMI and Jini communication.
 */
@SuppressWarnings({"SerializableHasSerializationMethods", "ExceptionClassWithoutPublicNoArgsConstructor"})
public final class DistcompException extends RemoteException
{
    private final I18nMessageCreator fErrorMessageCreator =
        new XMLMessageCreator();
    
    private final Throwable fCause;

    /**
     * Custom Exception type for all distcomp RMI and Jini communication.
     * @param storedCause An exception to hold.
     */
    public DistcompException(Throwable storedCause)
    {
        super("", storedCause);
        fCause = storedCause;
    }

    @Override
    public String getMessage()
    {
        // fCause is dereferenced without a check, so a cause given as null makes this getter throw
        // NullPointerException.
        remote.PCTOrMDCSException extra =
            new remote.PCTOrMDCSException(fCause.getMessage());
        return fErrorMessageCreator.createMessage(extra);
    }

    @Override
    public String getLocalizedMessage()
    {
        // Uses the cause's localized text, so the wrapped message is localized in the same way as
        // the outer one.
        remote.PCTOrMDCSException extra =
            new remote.PCTOrMDCSException(fCause.getLocalizedMessage());
        return fErrorMessageCreator.createLocalizedMessage(extra);
    }
}
