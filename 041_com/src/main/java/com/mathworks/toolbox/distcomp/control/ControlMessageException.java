package com.mathworks.toolbox.distcomp.control;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Subclasses of this class should implement {@link BaseMsgID} for message properties (like getMessage or getLocalizedMessage)
 * in the inner class in the same way as the outer class does.
 *
 * For example,
 * --------------------------
 * public class NetworkUnavailableException extends ControlMessageException {
 *    public NetworkUnavailableException( Throwable e ) {
 *        super( e );
 *    }
 *
 *    // ************************************************************************************
 *    // Inner message business
 *    // ************************************************************************************
 *    private final mjs.NetworkError fBaseMsgID = new mjs.NetworkError();
 *
 *    @Override
 *    protected BaseMsgID getFilledMessage() {
 *        return fBaseMsgID;
 *    }
 *
 *    @Override
 *    protected BaseMsgID getFilledLocalizedMessage() {
 *        return fBaseMsgID;
 *    }
 * }
 */
public abstract class ControlMessageException extends Exception implements I18nMatlabIdentifiedException {
    /**
     * Initialised after the Exception constructor runs. The message getters work only once
     * construction is complete.
     */
    private final I18nMessageCreator fErrorMessageCreator = new XMLMessageCreator();

    public ControlMessageException() {
        super();
    }
    
    public ControlMessageException( Throwable throwable ) {
        super( throwable );
    }

    /**
     * getMessage and getMessageID both derive from this ID. getLocalizedMessage derives from the
     * next method.
     */
    protected abstract BaseMsgID getFilledMessage();
    
    protected abstract BaseMsgID getFilledLocalizedMessage();
    
    /**
     * Overrides Throwable's detail message. The text of a cause passed to the constructor is not
     * included; the cause itself stays available through getCause.
     */
    @Override
    public String getMessage() {
        return fErrorMessageCreator.createMessage( getFilledMessage() );
    }

    @Override
    public String getLocalizedMessage() {
        return fErrorMessageCreator.createLocalizedMessage( getFilledLocalizedMessage() );
    }

    @Override
    public String getMessageID() {
        return fErrorMessageCreator.createMessageID( getFilledMessage() );
    }   
}
