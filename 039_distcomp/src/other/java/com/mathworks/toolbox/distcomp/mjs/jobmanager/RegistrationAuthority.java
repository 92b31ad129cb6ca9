/*
 * Defines the check a job manager makes before it accepts a worker's registration, and the
 * exceptions that refuse it. authoriseRegistration either returns, throws RemoteException, or
 * throws a RegistrationFailedException subclass. The recoverable and fatal subclasses let callers
 * tell the two kinds of refusal apart by type. Each exception holds only a message ID and builds
 * its text from that ID when asked.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.worker.Worker;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.rmi.RemoteException;

public interface RegistrationAuthority {

    void authoriseRegistration(Worker worker)
        throws RegistrationFailedException, RemoteException;
    
    abstract static class RegistrationFailedException extends Exception implements I18nMatlabIdentifiedException {
        
        private static final long serialVersionUID = 1L;
        /**
         * The text is created from fBaseMsgID on every call to getMessage or getLocalizedMessage,
         * so no message string is stored in the exception.
         */
        private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
        private final BaseMsgID fBaseMsgID;
        
        protected RegistrationFailedException(BaseMsgID baseMsgID) {
            fBaseMsgID = baseMsgID;
        }
        
        protected RegistrationFailedException(BaseMsgID baseMsgID, Throwable cause) {
            super(cause);
            fBaseMsgID = baseMsgID;
        }
        
        @Override
        public String getMessage() {
            return fMessageCreator.createMessage(fBaseMsgID);
        }
        
        @Override
        public String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fBaseMsgID);
        }
        
        @Override
        public String getMessageID() {
            // Joins the catalog ID and the message ID with a colon; for example, catalog "a" and
            // message "b" give "a:b".
            return fBaseMsgID.getCatalogId() + ":" + fBaseMsgID.getMessageId();
        }
    }
    
    abstract static class RecoverableRegistrationFailedException extends RegistrationFailedException {

        private static final long serialVersionUID = 1L;
        
        /**
         * A recoverable failure must always be given a cause; only the fatal kind can be built
         * without one.
         */
        protected RecoverableRegistrationFailedException(BaseMsgID baseMsgID, Throwable cause) {
            super(baseMsgID, cause);
        }
    }
    
    abstract static class FatalRegistrationFailedException extends RegistrationFailedException {

        private static final long serialVersionUID = 1L;
        
        protected FatalRegistrationFailedException(BaseMsgID baseMsgID) {
            super(baseMsgID);
        }
        
        protected FatalRegistrationFailedException(BaseMsgID baseMsgID, Throwable cause) {
            super(baseMsgID, cause);
        }
    }
}
