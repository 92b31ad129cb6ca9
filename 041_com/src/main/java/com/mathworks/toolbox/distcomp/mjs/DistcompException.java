package com.mathworks.toolbox.distcomp.mjs;

import com.mathworks.resources.parallel.remote;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.rmi.RemoteException;

/**
 * Translates server-side Distcomp exceptions to client-side Distcomp exceptions.
 */
public final class DistcompException extends RemoteException implements I18nMatlabIdentifiedException {

    /**
     * The error message creator that will be used to generate error messages once the server cause
     * is translated to an exception on the client.
     */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    /**
     * The exception that this exception is translating.
     */
    private final Throwable fCause;

    /**
     * Constructor.
     *
     * @param cause the exception cause to translate
     */
    public DistcompException(final Throwable cause) {
        super("", cause);
        fCause = cause;
    }

    /** {@inheritDoc} */
    @Override
    public String getMessage() {
        final remote.PCTOrMDCSException cause
            = new remote.PCTOrMDCSException(fCause.getMessage());
        return fErrorMessageCreator.createMessage(cause);
    }

    /** {@inheritDoc} */
    @Override
    public String getLocalizedMessage() {
        final remote.PCTOrMDCSException cause
            = new remote.PCTOrMDCSException(fCause.getLocalizedMessage());
        return fErrorMessageCreator.createLocalizedMessage(cause);
    }

    /** {@inheritDoc} */
    @Override
    public String getMessageID() {
        final remote.PCTOrMDCSException cause
            = new remote.PCTOrMDCSException(fCause.getMessage());
        return fErrorMessageCreator.createMessageID(cause);
    }
}
