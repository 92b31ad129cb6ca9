/*
 * Turns the first fatal communication or executor error into one forced shutdown of the session.
 * Each of the four error callbacks records at most one FatalError under the object lock, choosing
 * its message by whether this side is the client and, for reads, whether the cause is an
 * EOFException. It then logs the error and, if a shutdown handler is already active, passes it to
 * tryShutdown, which runs forceShutdown on a daemon single-thread executor. If an error arrives
 * before activate, activate starts the shutdown itself using the stored error. After deactivate,
 * errors are ignored.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedException;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

import java.io.EOFException;
import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class FatalErrorHandler implements ErrorHandler {

    /**
     * Set by activate only while no error has been recorded, and cleared by deactivate; error
     * callbacks copy it under the lock before using it.
     */
    private ShutdownHandler fShutdownHandler = null;
    private final boolean fIsClient;
    /**
     * Makes tryShutdown schedule forceShutdown at most once, even when activate and an error
     * callback both reach it concurrently.
     */
    private final AtomicBoolean fIsShuttingDown = new AtomicBoolean(false);
    
    /**
     * This executor is a daemon thread executor responsible for initiating the shutdown procedure
     * when the fatal error occurs.
     */
    private final ExecutorService fShutdownExecutor = 
        Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(
                                                getClass().getSimpleName() + " fShutdownExecutor",
                                                PackageInfo.LOGGER));
    /**
     * Set by the first error callback and never reset, so every later callback returns at its
     * first check and the first error is the one reported.
     */
    private boolean fHasError = false;
    /**
     * Written only together with fHasError and read under the same lock, so tryShutdown always
     * sees the error that set the flag.
     */
    private FatalError fError;
    private boolean fHasBeenDeactivated = false;
    /**
     * May be null, as with the one-argument constructor; lab messages then always use the
     * unknown-lab text.
     */
    private final SessionRoleMapping fMapping;
    
    public FatalErrorHandler(boolean isClient) {
        this(isClient, null);
    }
    
    public FatalErrorHandler(boolean isClient, SessionRoleMapping mapping) {
        fIsClient = isClient;
        fMapping = mapping;      
    }
    
    /**
     * After this call every error callback returns early without logging, and a later activate
     * fails its assertion when assertions are on.
     */
    public synchronized void deactivate() {
        fShutdownHandler = null;
        fHasBeenDeactivated = true;
    }
    
    /**
     * {@inheritDoc}
     */
    public void activate(ShutdownHandler shutdownHandler) {
        // The check and the store happen together, so an error callback either sees the handler or
        // has already set fHasError; in the second case control falls through to shut down at
        // once, and the handler is never stored.
        synchronized (this) {
            if (!fHasError) {
                assert(!fHasBeenDeactivated) : "Attempt to activate a handler after it has " +
                                               "been deactivated";
                fShutdownHandler = shutdownHandler;
                return;
            }
        }
        // We have received an error before the activation, so shutdown immediately.
        if (shutdownHandler != null) {
            tryShutdown(shutdownHandler);
        }
    }
    
    /**
     * Runs before the lock is taken. A missing mapping or an instance with no role both give null,
     * which the message builders turn into the unknown-lab text.
     */
    private ProcessInstance maybeMapInstance(Instance instance) 
    {
        try {
            return fMapping == null ? null : fMapping.instanceToRole(instance);
        } catch (NoSuchDestinationException e) {
            return null;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void readError(Instance instance, Throwable error) {
        ShutdownHandler shutdownHandler;
        FatalError fatalError;
        ProcessInstance processInstance = maybeMapInstance(instance);
        
        // The state check, recording the error and copying the handler happen atomically, so among
        // concurrent callbacks only one wins; logging and the shutdown request happen after the
        // lock is released.
        synchronized (this) {                
            if (fHasError || fHasBeenDeactivated) {
                return;
            }
            
            fHasError = true;
            
            // For example, a client reading from the lab at index 3 that gets an EOFException
            // records LostConnectionToLab with argument 3, while any other throwable records
            // ReadErrorLostConnectionToLab with the same argument.
            if (fIsClient) {
                if (error instanceof EOFException) {
                    fError = msgLostConnectionToLab(processInstance, error);
                } else {
                    fError = msgReadErrorFromLab(processInstance, error);
                }
            } else {
                if (error instanceof EOFException) {
                    fError = msgLostConnectionToClient(error);
                } else {
                    fError = msgReadErrorFromClient(error);
                }                    
            }
            
            shutdownHandler = fShutdownHandler;
            fatalError = fError;
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, fatalError.getMessage());
        // Without an active handler the error is only logged; activate performs the shutdown later
        // from fError.
        if (shutdownHandler != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Read error, forcing a shutdown.", error);
            tryShutdown(shutdownHandler);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void writeError(Instance instance, Throwable error) {
        ShutdownHandler shutdownHandler;
        FatalError fatalError;
        ProcessInstance processInstance = maybeMapInstance(instance);
        
        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return;
            }
            
            fHasError = true;
            // Unlike readError, write failures are not split by EOFException; the only choice is
            // client versus worker.
            if (fIsClient) {
                fError = msgWriteErrorToLab(processInstance, error);
            } else {
                fError = msgWriteErrorToClient(error);
            }
            
            shutdownHandler = fShutdownHandler;
            fatalError = fError;
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, fatalError.getMessage());
        if (shutdownHandler != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Write error, forcing a shutdown.", error);
            tryShutdown(shutdownHandler);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void lostCommunication(Instance instance, Throwable error) {
        ProcessInstance processInstance = maybeMapInstance(instance);
        
        ShutdownHandler shutdownHandler;
        FatalError fatalError;
        
        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return;
            }
            fHasError = true;
            
            // Gives the same lost-connection texts that readError uses for an EOFException.
            if (fIsClient) {
                fError = msgLostConnectionToLab(processInstance, error);
            } else {
                fError = msgLostConnectionToClient(error);
            }
            
            shutdownHandler = fShutdownHandler;
            fatalError = fError;
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, fatalError.getMessage());
        if (shutdownHandler != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Write error, forcing a shutdown.");
            tryShutdown(shutdownHandler);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    public void executorError(Throwable error) {
        ShutdownHandler shutdownHandler;
        FatalError fatalError;
        
        // No instance is involved, so client and worker record the same InternalRuntimeError
        // message.
        synchronized (this) {
            if (fHasError || fHasBeenDeactivated) {
                return;
            }
            fHasError = true;
            
            fError = msgExecutorError(error);                       
            shutdownHandler = fShutdownHandler;
            fatalError = fError;
        }
        
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, fatalError.getMessage());
        if (shutdownHandler != null) {
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Executor error, forcing a shutdown.",
                                                       error);
            tryShutdown(shutdownHandler);
        }
    }
    
    // Try to shutdown the Pool. This can occur only if there is an active
    // shutdown handler, and an error has occurred. In most cases, both of these
    // things have happened, so we can shutdown immediately. In other cases,
    // the ordering of an error and the activate() call may not line up such
    // that we can shutdown immediately.
    private void tryShutdown(final ShutdownHandler shutdownHandler) 
    {
        // Callers pass only a non-null handler that they obtained after fHasError was set.
        assert (shutdownHandler != null) : "Shutdown handler was null during a call to tryShutdown";
        
        // getAndSet returns the old value, so only the first caller sees false and continues; any
        // other caller returns here.
        if (fIsShuttingDown.getAndSet(true)) {
            return;
        }
        
        
        final FatalError error;
        
        // fError was written under this lock, so it is read under the same lock to see the stored
        // value.
        synchronized (this) {
            assert(fHasError) : "tryShutdown was called without an error";
            error = fError;
        }
        
        // run the shutdown using the shutdown executor and then shutdown the executor
        fShutdownExecutor.execute(new Runnable() {
            public void run() {
                shutdownHandler.forceShutdown(error);
            }
        });
        // shutdown still lets the task just submitted run, then the executor accepts no more
        // tasks; the guard above prevents a second submit.
        fShutdownExecutor.shutdown();
    }
    
    
    // Create a connection error FatalError object indicating which Lab had 
    // its connection lost
    private static FatalError msgLostConnectionToLab(ProcessInstance labInstance, Throwable error) {
        // A null role gives the unknown-lab text with no lab index argument; otherwise the lab
        // index becomes the single message argument.
        if (null == labInstance) {
            return new FatalError(FatalErrorHandlerI18NText.LostConnectionToAnUnknownLab,
                    error);
        }
        
        return new FatalError(FatalErrorHandlerI18NText.LostConnectionToLab,
                                            error,
                                            labInstance.getLabIndex());
    }

    // Create a connection error FatalError object indicating data from a Lab couldn't be read
    private static FatalError msgReadErrorFromLab(ProcessInstance labInstance, Throwable error) {
        if (null == labInstance) {
            return new FatalError(FatalErrorHandlerI18NText.LostConnectionToAnUnknownLab, error);
        }
        return new FatalError(FatalErrorHandlerI18NText.ReadErrorLostConnectionToLab,
                                error,
                                labInstance.getLabIndex());
    }

    // Create a connection error FatalError object indicating the MATLAB client's connection is lost
    private static FatalError msgLostConnectionToClient(Throwable error) {
        // Worker-side messages carry no message arguments, only the cause.
        return new FatalError(FatalErrorHandlerI18NText.LostConnectionToClient, error);
    }

    // Create a connection error FatalError object indicating data from the MATLAB client couldn't be read
    private static FatalError msgReadErrorFromClient(Throwable error) {
        return new FatalError(FatalErrorHandlerI18NText.ReadErrorLostConnectionToClient, error);
    }

    // Create a connection error FatalError object indicating data could not be sent to a Lab
    private static FatalError msgWriteErrorToLab(ProcessInstance labInstance, Throwable error) {
        if (null == labInstance) {
            return new FatalError(FatalErrorHandlerI18NText.LostConnectionToAnUnknownLab, error);
        }
        return new FatalError(FatalErrorHandlerI18NText.WriteErrorLostConnectionToLab, 
                                                                    error,
                                                                    labInstance.getLabIndex());
    }

    // Create a connection error FatalError object indicating data could not be sent to the MATLAB client
    private static FatalError msgWriteErrorToClient(Throwable error) {
        return new FatalError(FatalErrorHandlerI18NText.WriteErrorLostConnectionToClient, error);
    }

    // Create a connection error FatalError object indicating MATLAB Executor experienced an error
    private static FatalError msgExecutorError(Throwable error) {
        return new FatalError(FatalErrorHandlerI18NText.InternalRuntimeError, error);
    }
    
    
    /**
     * Each constant names its resource key and MATLAB error ID by prefixing its name, e.g.
     * LostConnectionToLab gives the bundle key distcomp.matlabpool.LostConnectionToLab and the ID
     * distcomp:matlabpool:LostConnectionToLab. CauseClause is used only to append the cause text
     * to another message.
     */
    public enum FatalErrorHandlerI18NText implements I18nMatlabIdentifiedMessageCreator, Serializable {
        CauseClause,
        LostConnectionToLab,
        LostConnectionToAnUnknownLab,
        LostConnectionToClient,
        ReadErrorLostConnectionToLab,
        ReadErrorLostConnectionToClient,
        WriteErrorLostConnectionToLab,
        WriteErrorLostConnectionToClient,
        InternalRuntimeError;

        private static final String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.pmode.resources.RES_pmode";
        private static final String RESOURCE_BUNDLE_KEY_PREFIX = "distcomp.matlabpool.";
        private static final String MATLAB_ERROR_ID_PREFIX = "distcomp:matlabpool:";

        public String getMessageID() {
            return MATLAB_ERROR_ID_PREFIX + this.toString();
        }

        public String getResourceBundleName() {
            return RESOURCE_BASE_NAME;
        }

        public String getBundleKey() {
            return RESOURCE_BUNDLE_KEY_PREFIX + this.toString();
        }

        public String createMessage(Object... messageArguments) {
            return MessageGenerator.createMessage(this, false,
                    messageArguments);
        }

        public String createLocalizedMessage(Object... messageArguments) {
            return MessageGenerator.createLocalizedMessage(this, false,
                    messageArguments);
        }
    }
    
    
    /**
     * This class is used internally in FatalErrorHandler to carry around a 
     * HasI18nMatlabIdentifiedMessage that describes a fatal error. It stores a 
     * FatalErrorHandlerI18NText as well as its arguments and an optional 
     * secondary Throwable. In the getMessage methods the FatalErrorHandlerI18NText's
     * message is printed out, followed by a CauseClause describing the 
     * secondary Throwable if it exists.
     */
    private static final class FatalError implements HasI18nMatlabIdentifiedMessage, Serializable {
        /**
         * The enum constant whose resource text formats fMessageArguments into the main message.
         */
        private final FatalErrorHandlerI18NText fErrorText;
        private final Throwable fCause;
        private final Object [] fMessageArguments;
        
        /**
         * When no arguments are passed, messageArguments is an empty array, so the resource text
         * is formatted with no values.
         */
        FatalError(FatalErrorHandlerI18NText errorText, Throwable cause, Object... messageArguments) {
            fErrorText = errorText;
            fMessageArguments = messageArguments;
            fCause = cause;
        }
        
        /**
         * Adds the cause clause only when the cause is an I18nMatlabIdentifiedException, using the
         * cause's localized text.
         */
        public String getLocalizedMessage() {
            String result = fErrorText.createLocalizedMessage(fMessageArguments);
            if (null != fCause && fCause instanceof I18nMatlabIdentifiedException) {
                result += " " + FatalErrorHandlerI18NText.CauseClause.createLocalizedMessage(fCause.getLocalizedMessage());
            }
            
            return result;
        }
        
        /**
         * Unlike getLocalizedMessage, this appends the cause clause for any non-null cause; this
         * is the text the callbacks log.
         */
        public String getMessage() {
            String result = fErrorText.createMessage(fMessageArguments);
            if (null != fCause) {
                result += " " + FatalErrorHandlerI18NText.CauseClause.createMessage(fCause.getMessage());
            }
            return result;
        }
        
        /**
         * The ID comes only from the error text, so it is the same whatever the cause or
         * arguments.
         */
        public String getMessageID() {
            return fErrorText.getMessageID();
        }
    }
}
