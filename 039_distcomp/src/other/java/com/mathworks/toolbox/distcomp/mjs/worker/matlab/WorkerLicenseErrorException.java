package com.mathworks.toolbox.distcomp.mjs.worker.matlab;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * The MJS Worker exception that is used to indicate that the worker was not
 * able to obtain a needed license for the MATLAB process.
 */
public class WorkerLicenseErrorException extends Exception implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator;
    private final BaseMsgID fMessageID;
    /**
     * Not passed to the superclass, so getCause does not return it. Only its localized message is
     * exposed, through getLicenseErrorMessage.
     */
    private final MatlabLicenseErrorException fLicenseErrorException;

    /**
     * Constructs an instance of <code>WorkerLicenseErrorException</code> with
     * the specified detail message.
     *
     * @param fMessageID - the unique error id message for the exception.
     * @param fLicenseErrorException - the cause of this exception.
     */
    public WorkerLicenseErrorException(BaseMsgID fMessageID, MatlabLicenseErrorException fLicenseErrorException) {
        // Messages depend only on fMessageID. The license exception does not affect getMessage or
        // getLocalizedMessage.
        fErrorMessageCreator = new XMLMessageCreator();
        this.fMessageID = fMessageID;
        this.fLicenseErrorException = fLicenseErrorException;
    }

    /**
     * Gets the error message without any formatting for the locale's language.
     * @return - the error message without any formatting for the locale's language.
     */
    @Override
    public String getMessage() {
       return fErrorMessageCreator.createMessage(fMessageID);
    }

    /**
     * Gets the error message formatted appropriately for the locale's language.
     * @return - the error message formatted appropriately for the locale's language.
     */
    @Override
    public String getLocalizedMessage() {
       return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    /**
     * Gets the error message ID.
     * @return - the error message ID.
     */
    @Override
    public String getMessageID() {
        // The format is catalogId:messageId, the same as in ProcessTimeoutException.
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }

    /**
     * Gets the internal License Error Exception error message for this exception.
     *
     * @return String - The details of the reason for the MatlabLicenseErrorException.
     */
    public String getLicenseErrorMessage() {
       // Requires a non-null license exception; otherwise this throws NullPointerException.
       return fLicenseErrorException.getLocalizedMessage();
    }
}
