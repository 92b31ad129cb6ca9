package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.toolbox.distcomp.mjs.worker.WorkerProxy;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.rmi.RemoteException;

/**
 * RegistrationAuthority defines methods for how to authorise a worker
 * to be registered with a job manager.
 */
public interface RegistrationAuthority {

    /**
     * Authorise registration of the worker. The job manager will not proceed with the registration unless this method
     * is successfully called.
     *
     * @param workerProxy remote reference to the worker initiating the registration
     * @throws RegistrationFailedException
     * @throws RemoteException
     */
    void authoriseRegistration(final WorkerProxy workerProxy) throws RegistrationFailedException, RemoteException;

    /**
     * RegistrationFailedException is an Exception that is thrown for general errors raised whilst
     * attempting to authorise registration of a worker.  It needs to be either recoverable or fatal as per the
     * subtypes of this type.
     */
    abstract class RegistrationFailedException extends Exception implements I18nMatlabIdentifiedException {
        private static final long serialVersionUID = 1L;

        private final I18nMessageCreator fMessageCreator = new XMLMessageCreator();
        /**
         * Only the message ID is held. The message, localized message and ID text are each built
         * from it on every call, so the exception carries no fixed message string.
         */
        private final BaseMsgID fBaseMsgID;

        protected RegistrationFailedException(final BaseMsgID baseMsgID) {
            fBaseMsgID = baseMsgID;
        }

        protected RegistrationFailedException(final BaseMsgID baseMsgID, final Throwable cause) {
            super(cause);
            fBaseMsgID = baseMsgID;
        }

        @Override
        public String getMessage() {
            // Overridden rather than passing a string to super, so the text always comes from the
            // message ID, even when a cause is set.
            return fMessageCreator.createMessage(fBaseMsgID);
        }

        @Override
        public String getLocalizedMessage() {
            return fMessageCreator.createLocalizedMessage(fBaseMsgID);
        }

        /**
         * Gives callers a stable identifier to match on, independent of the locale of the message
         * text.
         */
        @Override
        public String getMessageID() {
            return fMessageCreator.createMessageID(fBaseMsgID);
        }
    }

    /**
     * RecoverableRegistrationFailedException is an exception that is thrown for errors raised whilst attempting to
     * authorise registration of a worker where attempting the registration again may succeed.
     */
    abstract class RecoverableRegistrationFailedException extends RegistrationFailedException {
        private static final long serialVersionUID = 1L;

        /**
         * Recoverable failures always carry a cause. Unlike the fatal subtype, there is no
         * constructor without one.
         */
        protected RecoverableRegistrationFailedException(final BaseMsgID baseMsgID, final Throwable cause) {
            super(baseMsgID, cause);
        }
    }

    /**
     * FatalRegistrationFailedException is an exception that is thrown for fatal errors raised whilst attempting to
     * authorise registration of a worker where attempting the registration again is unlikely to succeed.
     */
    abstract class FatalRegistrationFailedException extends RegistrationFailedException {
        private static final long serialVersionUID = 1L;

        /**
         * Fatal failures may be raised without an underlying cause.
         */
        protected FatalRegistrationFailedException(final BaseMsgID baseMsgID) {
            super(baseMsgID);
        }

        protected FatalRegistrationFailedException(final BaseMsgID baseMsgID, final Throwable cause) {
            super(baseMsgID, cause);
        }
    }
}
