/*
 * Runs the lab side of session shutdown and startup supervision. create starts a watchdog thread
 * that forces a shutdown unless sessionStartupComplete is called within
 * SessionConstants.sLAB_CONNECT_TIMEOUT. Shutdown begins either through forceShutdown (error
 * state) or through a received InitiateLabShutdown message (normal state, with an ACK sent to the
 * sender first). fHasShutdownSequenceStarted lets only the first of these proceed. Each path
 * deactivates the error handler and then calls labShutdown, which stops the watchdog, runs the
 * closable connections with the event and starts LabFinishSessionWithMonitoring.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.distcomp.util.i18n.I18nMatlabIdentifiedMessageCreator;
import com.mathworks.toolbox.distcomp.util.i18n.MessageGenerator;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementation of the parallel shutdown sequence for the lab. See also
 * {@link com.mathworks.toolbox.distcomp.pmode.shared.Shutdown} and {@link ShutdownHandler#hasShutdownBegun}.
 *
 */
public class LabShutdownHandlerImpl implements ShutdownHandler {
	/**
	 * This is used only to send the shutdown ACK back to the message source.
	 */
	private final OutputGroup           fOutGroup;
    private final ErrorHandler          fErrorHandler;
    /**
     * getAndSet on this flag is the single gate shared by forceShutdown and dispatch, so the
     * shutdown sequence runs at most once.
     */
    private final AtomicBoolean         fHasShutdownSequenceStarted = new AtomicBoolean(false);
    /**
     * It is run once, from labShutdown, with the event describing whether the shutdown is normal
     * or an error.
     */
    private final ClosableSessionConnections fClosableConnections;
    
    /*
     * This AtomicBoolean is used by the startup checker thread to determine if
     * the remote startup process has completed. (The default initial value is
     * false). It is set in sessionStartupComplete().
     */
    private final AtomicBoolean fRemoteStartupComplete;
    /*
     * This is the watchdog thread that checks to see whether the startup
     * process actually completed within the time-out interval
     * SessionConstants.sLAB_CONNECT_TIMEOUT. It must be
     * manually started via calling start (which is done in the init()
     * method) and it must be interrupted via an interrupt call if the remote
     * startup process completes OR if a forced shutdown is initiated in a
     * different way.
     */
    private final Thread fStartupWatchdogThread;
    /**
     * This holds the monitor started at the end of labShutdown; only that method writes it, and
     * nothing in this class reads it.
     */
    private LabFinishSessionWithMonitoring fFinishWithMonitoring;

    /**
     * Creates the handler and starts the startup checker thread.
     */
    static LabShutdownHandlerImpl create(SessionService serviceImpl, OutputGroup outGroup,
			ClosableSessionConnections closableConnections) {
        // The thread is started in init after construction rather than inside the constructor, so
        // it never runs against a partly built object.
        final LabShutdownHandlerImpl object = new LabShutdownHandlerImpl(serviceImpl, outGroup, closableConnections);
        object.init();
        return object;
    }

    private LabShutdownHandlerImpl(SessionService serviceImpl, OutputGroup outGroup,
			ClosableSessionConnections closableConnections) {
        fOutGroup = outGroup;
        fClosableConnections = closableConnections;
        // The error handler is fetched once here and deactivated at the start of either shutdown
        // path.
        fErrorHandler = serviceImpl.getErrorHandler();
        
        fRemoteStartupComplete = new AtomicBoolean(false);
        fStartupWatchdogThread = new Thread() {
        	@Override
        	public void run() {
        		try{
        			// The sleep ends early when sessionStartupComplete or labShutdown interrupts
        			// this thread.
        			Thread.sleep(SessionConstants.sLAB_CONNECT_TIMEOUT);
        		} catch (final InterruptedException e) {
        			// do nothing 
        		}
        		// The interrupted status has been reset via catching the
        		// InterruptedException, so we check the AtomicBoolean to
        		// find out whether the startup was successful.
                if (!fRemoteStartupComplete.get()) {
                	PackageInfo.LOGGER.log(DistcompLevel.ONE, "Startup failed ... shutting down.");
                	final LabShutdownError error = new LabShutdownError(LabShutdownHandlerI18NText.StartupFailed);
                	// If the wake came from labShutdown's interrupt, fHasShutdownSequenceStarted
                	// is already true, so this call returns at once instead of starting a second
                	// shutdown.
                	forceShutdown(error);
                } else {
                	PackageInfo.LOGGER.log(DistcompLevel.THREE, "Startup was successful.");
                }
        	}
        };
		}

		@Override
		public void sessionStartupComplete() {
			// The flag is set before the interrupt so that the woken watchdog sees true and does
			// not shut the lab down.
			fRemoteStartupComplete.set(true);
			fStartupWatchdogThread.interrupt();
			PackageInfo.LOGGER.log(DistcompLevel.THREE, "Cancelled shutdown.");
		}
		
		private void init() {
			PackageInfo.LOGGER.log(DistcompLevel
					.THREE, "Starting the startup checker thread.");
			fStartupWatchdogThread.start();
		}

		@Override
		public boolean normalShutdown() {
       // Labs only shut down through forceShutdown or an InitiateLabShutdown message, so this
       // reports false.
       assert false : "ShutdownHandlerImpl.normalShutdown " +
                "called on a lab.";
       return false;
    }
    
    @Override
    public void forceShutdown(HasI18nMatlabIdentifiedMessage error) {
        // getAndSet returns the previous value, so only the first caller across forceShutdown and
        // dispatch continues and every later call returns silently.
        if (fHasShutdownSequenceStarted.getAndSet(true)) {
            return;
        }
        PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Initiating a forced shutdown.");
        // The error handler is deactivated before the connections are closed.
        fErrorHandler.deactivate();
        labShutdown(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.ERROR, error));
    }
    
    @Override
    public Class<Shutdown> getRootMessageClass() {
        return Shutdown.class;
    }

    @Override
    public void dispatch(Shutdown shutdown, Instance source) {
        // Only InitiateLabShutdown is acted on; with assertions disabled, any other Shutdown
        // subtype is ignored.
        if (shutdown instanceof InitiateLabShutdown) {
            if (fHasShutdownSequenceStarted.getAndSet(true)) {
                return;
            }
            
            fErrorHandler.deactivate();
            // get the client acknowledged before we start the lab's shutdown sequence
            sendACKToClient(source);
            // The ACK is sent before this call because labShutdown closes the connections it would
            // need.
            labShutdown(new SessionShutdownEvent(this, SessionShutdownEvent.ShutdownState.NORMAL));
        } else {
            assert false :  "Received an unexpected class " + shutdown.getClass().getName();
        }
    }

	@Override
	public boolean hasShutdownBegun() {
		return fHasShutdownSequenceStarted.get();
	}

	private void labShutdown(SessionShutdownEvent shutdownEvent) {
		try {
			// Interrupting the watchdog makes it wake early; since the shutdown flag is already
			// set, its forceShutdown call becomes a no-op.
			fStartupWatchdogThread.interrupt();
		} catch (final RuntimeException e) {
			assert false : "Caught when interrupting the startup checker " +
					"thread: " + e.getClass().getName();
			PackageInfo.LOGGER.log(DistcompLevel.TWO, "Caught when " + 
					"interrupting the startup checker thread: ", e);
		}
		PackageInfo.LOGGER.log(DistcompLevel.THREE, "Closing IO and stopping executors.");
		try {
			// Any RuntimeException here is logged and not rethrown, so the finish monitor below
			// still starts.
			fClosableConnections.run(shutdownEvent);
		} catch (final RuntimeException e){
			assert false : "Caught when calling Runnable to close IO and stop executors."
				+ e.getClass().getName();
			PackageInfo.LOGGER.log(DistcompLevel.TWO, "Caught when calling Runnable to " +
					"close IO and stop executors.", e);
		}
		
		// The monitor is started last, after IO is closed; it attempts an orderly finish of the
		// session and ends the process if that does not complete within its own timeout.
		fFinishWithMonitoring = LabFinishSessionWithMonitoring.create();
	}
	
	private void sendACKToClient(Instance source) {
    	PackageInfo.LOGGER.log(DistcompLevel.THREE, "Lab sending ACK to client.");
        try {
            // A failure to send is logged, and the normal shutdown continues anyway.
            fOutGroup.sendTo(source, new ShutdownACKFromLab());
            // This 2-second pause comes after the ACK and before labShutdown closes the
            // connections.
            try {Thread.sleep(2000);} catch (InterruptedException e) { /* do nothing */ }
        } catch (final Throwable e) {
            // Failed to send the ACK
            PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                "Could not send a shutdown request to the labs.", e);
        }	
    }
	
	/**
	 * Each constant derives its MATLAB ID and bundle key from its name; StartupFailed gives ID
	 * distcomp:pmode:StartupFailed and key distcomp.pmode.StartupFailed.
	 */
	public enum LabShutdownHandlerI18NText implements I18nMatlabIdentifiedMessageCreator, Serializable {
        StartupFailed;
        
        final private static String RESOURCE_BASE_NAME = "com.mathworks.toolbox.distcomp.pmode.resources.RES_pmode";
        final private static String RESOURCE_BUNDLE_KEY_PREFIX = "distcomp.pmode.";
        final private static String MATLAB_ERROR_ID_PREFIX = "distcomp:pmode:";
               
        @Override
        public String getMessageID() {
            return MATLAB_ERROR_ID_PREFIX + this.toString();
        }
        @Override
        public String getResourceBundleName() {
            return RESOURCE_BASE_NAME;
        }

        @Override
        public String getBundleKey() {
            return RESOURCE_BUNDLE_KEY_PREFIX + this.toString();
        }
        
        @Override
        public String createMessage(Object... args) {
            return MessageGenerator.createMessage(this, false, args);
        }
        @Override
        public String createLocalizedMessage(Object... args) {
            return MessageGenerator.createLocalizedMessage(this, false, args);
        }
        
    }
	
    /**
     * Pairs a text constant with its arguments and builds the plain or localized message only when
     * one is requested.
     */
    private static final class LabShutdownError implements HasI18nMatlabIdentifiedMessage,
            Serializable {
        private final LabShutdownHandlerI18NText fErrorText;
        private final Object[] fMessageArguments;

        LabShutdownError(LabShutdownHandlerI18NText errorText, Object... messageArgs) {
            fErrorText = errorText;
            fMessageArguments = messageArgs;
        }

        @Override
        public String getLocalizedMessage() {
            return fErrorText.createLocalizedMessage(fMessageArguments);
        }

        @Override
        public String getMessage() {
            return fErrorText.createMessage(fMessageArguments);
        }

        @Override
        public String getMessageID() {
            return fErrorText.getMessageID();
        }

    }
	
}
