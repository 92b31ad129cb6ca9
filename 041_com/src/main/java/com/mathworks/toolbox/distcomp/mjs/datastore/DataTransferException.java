/*
 * Exception with no stored message text: its message, localized message and message identifier are
 * each built on demand from one fixed message ID, through a message creator that each instance
 * holds.
 */
package com.mathworks.toolbox.distcomp.mjs.datastore;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception signalling that data could not be transferred via the DataStore.
 * Its message is built from the "UnableToTransferJVMLimitation" message ID.
 */
@SuppressWarnings("serial")
public class DataTransferException extends Exception implements I18nMatlabIdentifiedException {

    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fMessageID = new mjs.UnableToTransferJVMLimitation();
    
    @SuppressWarnings("deprecation")
    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @SuppressWarnings("deprecation")
    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    /**
     * Builds the identifier from the same message ID as the two texts, so the identifier and the
     * texts always refer to the same message.
     */
    @Override
    public String getMessageID() {
        return fErrorMessageCreator.createMessageID(fMessageID);
    }
    
}
