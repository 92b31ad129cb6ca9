/*
 * Carries a storage failure's text and MATLAB error ID through one HasI18nMatlabIdentifiedMessage
 * chosen at construction. Creator-based constructors use a BundleMessage with format arguments,
 * and BaseMsgID constructors use a CatalogMessage. getMessageID, getMessage and
 * getLocalizedMessage all delegate to that held object, so the text is built each time it is
 * requested, not when the exception is created. Only the constructor taking a creator and a cause
 * records a storage error metric.
 */
package com.mathworks.toolbox.distcomp.mjs.storage;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Base class for all exceptions related to work unit storage.
 *
 */
public abstract class StorageException extends MJSException implements
	I18nMatlabIdentifiedException {
    private static final long serialVersionUID = 2762351984849281492L;
    
    private final HasI18nMatlabIdentifiedMessage fMessage;
    
    /**
     * H2 error code that, when carried by a SQLException cause, makes the message wrap the
     * original text with the NoDiskSpaceError text.
     */
    private static final int H2_NO_DISK_SPACE_AVAILABLE_ERROR = 90100;
    
    public StorageException(I18nMatlabIdentifiedMessageCreator creator, 
            Throwable cause, Object ... args) {
        super(cause);
        // this.getClass() is the runtime subclass, so a WorkUnitStorageException is counted under
        // its own class, not under StorageException.
        JobManagerMetrics.recordStorageError(this.getClass());
        
        // Check for an H2 no space message, which should have a message telling the user
        // to free up some space
        if (cause instanceof SQLException &&
                ((SQLException)cause).getErrorCode() == H2_NO_DISK_SPACE_AVAILABLE_ERROR) {
            // Both inner texts are localized here and passed as the two arguments of
            // AnnotatedErrorTemplate, so even getMessage returns the template filled with strings
            // that are already localized.
            fMessage = new BundleMessage(
                            StorageErrorCode.AnnotatedErrorTemplate, 
                            new BundleMessage(creator, args).getLocalizedMessage(),
                            new BundleMessage(StorageErrorCode.NoDiskSpaceError).getLocalizedMessage());
        } else {
            // Any other cause keeps the plain creator message. This includes null and a
            // SQLException with a different error code.
            fMessage = new BundleMessage(creator, args);
        }
    }
    
    /**
     * No cause is given, so there is no disk-space check and no metric is recorded.
     */
    public StorageException(I18nMatlabIdentifiedMessageCreator creator, 
            Object ... args) {
        super();
        fMessage = new BundleMessage(creator, args);
    }
    
    /**
     * BaseMsgID messages skip the disk-space check and record no metric, even when a cause is
     * given.
     */
    public StorageException(BaseMsgID errorID, Throwable cause) {
        super(cause);
        fMessage = new CatalogMessage(errorID);
    }
    
    public StorageException(BaseMsgID errorID) {
        super();
        fMessage = new CatalogMessage(errorID);
    }
    
    @Override
	public String getMessageID() {
        return fMessage.getMessageID();
    }
    
    @Override
	public String getMessage() {
        return fMessage.getMessage();
    }
    
    @Override
	public String getLocalizedMessage() {
        return fMessage.getLocalizedMessage();
    }
    
    /**
     * Holds the creator and its raw arguments, and formats them again on each getter call. The
     * varargs array is kept as passed.
     */
    private static class BundleMessage implements HasI18nMatlabIdentifiedMessage, Serializable {
        private static final long serialVersionUID = -4674850231215261623L;
        private final I18nMatlabIdentifiedMessageCreator fMessageCreator;
        private final Object[] fArguments;
        
        BundleMessage(I18nMatlabIdentifiedMessageCreator messageCreator,
                Object ... args) {
            fMessageCreator = messageCreator;
            fArguments = args;
        }
        
        @Override
		public String getMessageID() {
            return fMessageCreator.getMessageID();
        }

        @Override
		public String getMessage() {
            return fMessageCreator.createMessage(fArguments);
        }

        @Override
		public String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fArguments);
        }
    }
    
    /**
     * Creates one XMLMessageCreator per message and uses it to resolve the ID and text from the
     * BaseMsgID on every call.
     */
    private static class CatalogMessage implements HasI18nMatlabIdentifiedMessage, Serializable {
        private static final long serialVersionUID = 4449799534843202252L;
        private final I18nMessageCreator fMessageCreator;
        private final BaseMsgID fMessageID;
        
        CatalogMessage(BaseMsgID messageID) {
            fMessageCreator = new XMLMessageCreator();
            fMessageID = messageID;
        }
        
        @Override
		public String getMessageID() {
            return fMessageCreator.createMessageID(fMessageID);
        }

        @Override
		public String getMessage() {
            return fMessageCreator.createMessage(fMessageID);
        }

        @Override
		public String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fMessageID);
        }
    }
    
}
