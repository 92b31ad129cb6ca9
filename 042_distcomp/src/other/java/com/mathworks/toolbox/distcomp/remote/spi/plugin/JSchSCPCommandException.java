package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.ProtocolFulfillmentException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;

/**
 * An exception that is thrown when the underlying SCP command fails in some way.
 */
public abstract class JSchSCPCommandException extends ProtocolFulfillmentException {
    
    /**
     * Constructor that takes a message creator 
     * @param aMessageCreator
     */
    public JSchSCPCommandException(final I18nMatlabIdentifiedMessageCreator aMessageCreator) {
        // Abstract, so each failure kind is a subclass that supplies its own message creator.
        super(aMessageCreator);
    }
    
    /**
     * Constructor that takes a message creator and a cause
     * @param aMessageCreator
     * @param aCause
     */
    public JSchSCPCommandException(final I18nMatlabIdentifiedMessageCreator aMessageCreator, final Throwable aCause) {
        // This variant keeps the underlying failure as the cause, so it stays in the exception
        // chain.
        super(aMessageCreator, aCause);
    }
    
}
