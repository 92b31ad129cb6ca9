package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Sometimes we need to use i18n messages when creating other messages, but we shouldn't use non-i18n messages when
 * possible. This class allows to define a wrapped BaseMsgID, that provides us with an ability to get localized version
 * of wrapped message in the same way as if we simply create a message with I18nMessageCreator.
 * 
 */
public class ControlMessage implements HasI18nMatlabIdentifiedMessage {
    /**
     * Each message owns its own creator. Nothing is created until one of the getters is called.
     */
    private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
    private final BaseMsgID fBaseMsgID;
    
    public ControlMessage( BaseMsgID baseMsgID ) {
        fBaseMsgID = baseMsgID;
    }
    
    /**
     * Both getters return the same ID. getMessage and getMessageID go through getFilledMessage,
     * while getLocalizedMessage uses getFilledLocalizedMessage. Overriding one of them lets the
     * plain and localized texts differ.
     */
    protected BaseMsgID getFilledMessage() {
        return fBaseMsgID;
    }

    protected BaseMsgID getFilledLocalizedMessage() {
        return fBaseMsgID;
    }
    
    @Override
    public String getMessage() {
        return fMessageCreator.createMessage( getFilledMessage() );
    }

    @Override
    public String getLocalizedMessage() {
        return fMessageCreator.createLocalizedMessage( getFilledLocalizedMessage() );
    }

    @Override
    public String getMessageID() {
       return fMessageCreator.createMessageID( getFilledMessage() );
    }

}
