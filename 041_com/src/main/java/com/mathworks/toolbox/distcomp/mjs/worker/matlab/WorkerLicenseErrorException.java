/*
 * Wraps a failure to get a MATLAB license on a worker. The three message methods build their text
 * on demand from the stored message ID. The wrapped license exception is read only by
 * getLicenseErrorMessage. It is kept as a field, not passed to the superclass.
 */
package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception thrown when a worker unable to obtain a matlab license.
 *
 */
public class WorkerLicenseErrorException extends Exception implements I18nMatlabIdentifiedException {

    /**
     * Each instance builds its own creator, and every message accessor goes through it.
     */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID;
    private final MatlabLicenseErrorException fLicenseErrorException;

    /**
     * Create a new exception with the given message ID and license error exception
     */
    public WorkerLicenseErrorException(final BaseMsgID messageID,
                                       final MatlabLicenseErrorException licenseErrorException) {
        fMessageID = messageID;
        fLicenseErrorException = licenseErrorException;
    }

    @Override
    public String getMessage() {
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

    /**
     * The text comes from the wrapped license exception, not from fMessageID. It throws
     * NullPointerException if the constructor was given a null license exception.
     */
    public String getLicenseErrorMessage() {
        return fLicenseErrorException.getLocalizedMessage();
    }

}
