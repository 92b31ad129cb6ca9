package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A StorageException is used to wrap exceptions thrown by the storage layer.
 */
public abstract class StorageException extends MJSException implements I18nMatlabIdentifiedException {
    private static final long serialVersionUID = 2762351984849281492L;
    
    private final HasI18nMatlabIdentifiedMessage fMessage;
    
    /**
     * This value is compared with SQLException.getErrorCode() of the cause. Only a cause of that
     * type carrying exactly this code gets the extra annotation.
     */
    private static final int H2_NO_DISK_SPACE_AVAILABLE_ERROR = 90100;
    
    /**
     * Create a new StorageException
     * 
     * @param message The details of the storage exception from the caller
     * @param cause A pre-existing exception that was caught.
     */
    public StorageException(I18nMatlabIdentifiedMessageCreator message, Throwable cause, Object... args) {
        super(cause);
        // When H2 reports that no disk space is available, annotate the message with that reason.
        if(cause instanceof SQLException) {
            SQLException  se = (SQLException) cause; 
            int errorCode = se.getErrorCode();  
            if(errorCode == H2_NO_DISK_SPACE_AVAILABLE_ERROR) {
                // In this branch both parts are localized once, here, so the stored text keeps the
                // locale in effect at construction. getMessage then returns that already-localized
                // text inside the template.
                fMessage = new BundleMessage(StorageErrorCode.AnnotatedErrorTemplate, new BundleMessage(message, args).getLocalizedMessage(), new BundleMessage(StorageErrorCode.NoDiskSpaceError).getLocalizedMessage());
            } else {
                fMessage = new BundleMessage(message, args);                
            }
        } else {
            fMessage = new BundleMessage(message, args);            
        }
    }
    
    /**
     * Create a new StorageException
     * 
     * @param message The details of the storage exception from the caller
     */
    public StorageException(I18nMatlabIdentifiedMessageCreator message, Object... args) {
        // No cause is passed to the superclass by this constructor.
        fMessage = new BundleMessage(message, args);
    }
    
    /**
     * Create a new StorageException
     * 
     * @param message The details of the storage exception from the caller
     * @param cause A pre-existing exception that was caught.
     */
    public StorageException(BaseMsgID message, Throwable cause) {
        super(cause);
        fMessage = new CatalogMessage(message);
    }
    
    /**
     * Create a new StorageException
     * 
     * @param message The details of the storage exception from the caller
     */
    public StorageException(BaseMsgID message) {
        fMessage = new CatalogMessage(message);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage#getMessageID()
     */
    public String getMessageID() {
        return fMessage.getMessageID();
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage#getMessage()
     */
    @Override
    public String getMessage() {
        // The text comes from fMessage on each call, not from anything given to Throwable, so
        // callers see only the bundle or catalog text.
        return fMessage.getMessage();
    }
    
    /* (non-Javadoc)
     * @see com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage#getLocalizedMessage()
     */
    public String getLocalizedMessage() {
        return fMessage.getLocalizedMessage();
    }
        
    private static class BundleMessage implements HasI18nMatlabIdentifiedMessage, Serializable {
        private static final long serialVersionUID = -4674850231215261623L;
        
        private final I18nMatlabIdentifiedMessageCreator fMessageCreator;
        private final Object[] fArguments;
        
        BundleMessage(I18nMatlabIdentifiedMessageCreator messageCreator, Object... arguments) {
            fMessageCreator = messageCreator;
            // The argument array is kept as given, not copied, and the text is formatted again on
            // each call. The arguments must be serializable for the exception itself to serialize.
            fArguments = arguments;
        }
        
        public String getMessageID() {
            return fMessageCreator.getMessageID();
        }
        
        public String getMessage() {
            return fMessageCreator.createMessage(fArguments);
        }
        
        public String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fArguments);
        }
    }
    
    private static class CatalogMessage implements HasI18nMatlabIdentifiedMessage, Serializable {
        private static final long serialVersionUID = 4449799534843202252L;
        
        /**
         * Each instance has its own XMLMessageCreator. The ID, the text and the localized text are
         * all derived from fMessageID on demand.
         */
        private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fMessageID;
        
        CatalogMessage(BaseMsgID messageID) {
            fMessageID = messageID;
        }
        
        public String getMessageID() {
            return fMessageCreator.createMessageID(fMessageID);
        }
        
        public String getMessage() {
            return fMessageCreator.createMessage(fMessageID);
        }
        
        public String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fMessageID);
        }
    }
    
}
