package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * NoServicesFoundException is an exception that is thrown when no services
 * are found.
 */
final class NoServicesFoundException extends Exception implements I18nMatlabIdentifiedException {

    private static final I18nMatlabIdentifiedMessageCreator ERROR_MESSAGE_CREATOR =
        ControlMessage.NoServiceFound;
    
    private final String fJobManagerName;
    
    /**
     * @param jobManagerName
     */
    NoServicesFoundException(String jobManagerName) {
        // No message is passed to the superclass. getMessage is overridden to build it from the
        // job manager name on each call.
        super();        
        fJobManagerName = jobManagerName;       
    }
    
    //------------------------------------------------------------
    // Implementation of methods for the I18nMatlabIdentifiedException
    // interface
    //------------------------------------------------------------

    @Override
    public String getMessage() {
        // The job manager name is the only message argument. The id is
        // "parallel:cluster:mjs:NoServiceFound".
        return ERROR_MESSAGE_CREATOR.createMessage(fJobManagerName);
    }

    @Override
    public String getLocalizedMessage() {
        return ERROR_MESSAGE_CREATOR.createLocalizedMessage(fJobManagerName);
    }

    /**
     * Returns the MATLAB error identifier associated with this exception
     * type.
     * 
     * @see I18nMatlabIdentifiedException#getMessageID()
     */    
    public String getMessageID() {
        return ERROR_MESSAGE_CREATOR.getMessageID();
    }

}
