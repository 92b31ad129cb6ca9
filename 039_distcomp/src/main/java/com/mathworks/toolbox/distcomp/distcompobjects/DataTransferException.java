/*
 * An exception for data that cannot be transferred because of a JVM limitation. Its one
 * constructor fixes the message ID. getMessage and getLocalizedMessage both pass that ID to an XML
 * message creator, and getMessageID joins the ID's catalog part and message part.
 */
package com.mathworks.toolbox.distcomp.distcompobjects;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Exception raised when data cannot be transferred because of a JVM limitation.
 */
public class DataTransferException extends Exception implements I18nMatlabIdentifiedException
{
    @SuppressWarnings({"FieldCanBeLocal"})
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();
    
    private final BaseMsgID fMessageID;


    public DataTransferException()
    {
        // Every instance carries this same message ID, because no constructor accepts a different
        // one.
        fMessageID = new mjs.UnableToTransferJVMLimitation();
    }

    @Override
    public String getMessage()
    {
        return fErrorMessageCreator.createMessage(fMessageID);
    }

    @Override
    public String getLocalizedMessage()
    {
        return fErrorMessageCreator.createLocalizedMessage(fMessageID);
    }

    @Override
    public String getMessageID()
    {
        // Composed as "catalogId:messageId".
        return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId();
    }
}
