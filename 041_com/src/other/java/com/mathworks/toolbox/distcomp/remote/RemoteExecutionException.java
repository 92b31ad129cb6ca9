/*
 * Builds the text and ID of remote execution failures from message IDs supplied by subclasses,
 * using one shared XML message creator. Subclasses supply a filled message ID for the plain
 * message and one for the localized message, and equality and hashing rely on the messages and the
 * cause's class.
 */
package com.mathworks.toolbox.distcomp.remote;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

/**
 * Base exception for remote execution failures, whose messages
 * are created from message IDs supplied by subclasses.
 */
public abstract class RemoteExecutionException extends Exception implements I18nMatlabIdentifiedException {
    
    /**
     * Static and shared, so every instance and subclass uses the same creator.
     */
    private static final I18nMessageCreator ERROR_MESSAGE_CREATOR = new XMLMessageCreator(); 
    
    public RemoteExecutionException() {
        super();
    }

    public RemoteExecutionException(Throwable cause) {
        super(cause);
    }

    /**
     * Children must only instantiate their message id subclasses here
     */
    abstract protected BaseMsgID getFilledMessage();
    /**
     * Used by getLocalizedMessage() and, through it, by hashCode().
     */
    abstract protected BaseMsgID getFilledLocalizedMessage();

    @Override
    public String getMessage() {
        // The message is rebuilt from a fresh message ID on each call rather than stored.
        return ERROR_MESSAGE_CREATOR.createMessage(getFilledMessage());
    }

    @Override
    public String getLocalizedMessage() {
        return ERROR_MESSAGE_CREATOR.createLocalizedMessage(getFilledLocalizedMessage());
    }

    @Override
    public String getMessageID() { return ERROR_MESSAGE_CREATOR.createMessageID(getFilledMessage()); }
    
    /**
     * Compares the messages and the classes of the causes; for use by subclasses when overriding equality.
     */
    protected final boolean sameRemoteExecutionExceptionAs(RemoteExecutionException otherEx) {
        if (this.getMessage() != null) {
            if (!this.getMessage().equals(otherEx.getMessage())) {
                return false;
            }
        } else if (otherEx.getMessage() != null) {
            return false;
        }

        // Causes are compared only by class, so two causes of the same type with different
        // messages still count as the same.
        if (this.getCause() != null) {
            if (otherEx.getCause() == null) {
                return false;
            } else {
                if (!this.getCause().getClass().equals(otherEx.getCause().getClass())) {
                    return false;
                }
            }
        } else if (otherEx.getCause() != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hc = 0;
        hc = 103 * hc + (this.getLocalizedMessage() == null ? 0 : this.getLocalizedMessage().hashCode());
        // Starting from 0, a localized message with hash 5 and no cause gives 103 * 5 + 0 = 515.
        hc = 103 * hc + (this.getCause() == null ? 0 : this.getCause().getClass().hashCode());
        return hc;
    }
}
