package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.lang.pool;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.ErrorHandler;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionShutdownEvent;
import com.mathworks.toolbox.distcomp.pmode.shared.Shutdown;
import com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler;
import com.mathworks.toolbox.distcomp.util.i18n.HasI18nMatlabIdentifiedMessage;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.toolbox.parallel.util.i18n.I18nMessageCreator;
import com.mathworks.toolbox.parallel.util.i18n.XMLMessageCreator;

import java.io.Serializable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles the shutdown of a lab.
 * 
 */
public class LabShutdownHandlerImpl implements ShutdownHandler, Dispatcher< Shutdown > {
    
    /**
     * The ReturnGroup used to return the results.
     */
    private final ReturnGroup fReturnGroup;
    
    /**
     * The error handler, deactivated once a shutdown is received or forced.
     */
    private final ErrorHandler fErrorHandler;
    
    /**
     * Marks if we've begun shutdown in some fashion.
     */
    private final AtomicBoolean fHasShutdownSequenceStarted = new AtomicBoolean( false );
    
    /**
     * Closes all the IO used by the session.
     */
    private final ClosableSessionConnections fClosableConnections;
    
    /**
     * This latch will be counted down once we get the session startup complete notification
     * or once the lab shuts down.  If startup does not complete within the timeout, the lab
     * forces a shutdown.
     */
    private final CountDownLatch fRemoteStartupComplete;
    
    /**
     * Creates and starts an instance of this object.
     * @param errorHandler
     *  gets deactivated once anything tries to shut down.
     * @param returnGroup
     *  used to return the ShutdownACK.
     * @param ioAssistant
     *  closes the session connections on shutdown.
     * @return
     *  a new started instance of shutdown.
     */
    static LabShutdownHandlerImpl create( ErrorHandler errorHandler, ReturnGroup returnGroup,
            ClosableSessionConnections ioAssistant  ) {
        // The constructor is private, so every instance gets its checker thread through here. That
        // thread is only started after construction has finished.
        LabShutdownHandlerImpl instance = new LabShutdownHandlerImpl( errorHandler, returnGroup, ioAssistant  );
        instance.init();
        return instance;
    }
    
    /**
     * Constructor.
     * @param errorHandler
     * @param returnGroup
     * @param closableConnections
     */
    private LabShutdownHandlerImpl( ErrorHandler errorHandler, ReturnGroup returnGroup,
                                    ClosableSessionConnections closableConnections ) {
        fReturnGroup = returnGroup;
        fClosableConnections = closableConnections;
        fErrorHandler = errorHandler;
        // The count is 1, so either sessionStartupComplete or labShutdown opens the latch. Further
        // countDown calls have no effect.
        fRemoteStartupComplete = new CountDownLatch( 1 );
    }
    
    /** {@inheritDoc} */
    public void sessionStartupComplete() {
        // Allow the countdown latch to hit zero.
        fRemoteStartupComplete.countDown();
        // Opening the latch makes the checker's await return true, so no forced shutdown follows.
        PackageInfo.LOGGER.log( DistcompLevel.THREE, "Cancelled shutdown." );
    }
    
    /**
     * To be run immediately after construction.  Starts a thread that forces a shutdown
     * if startup does not complete in time.
     */
    private void init() {
        PackageInfo.LOGGER.log( DistcompLevel.THREE, "Starting the startup checker thread." );
        // The thread is a daemon, so a checker still waiting does not keep the JVM alive.
        ExecutorService startupChecker = Executors.newSingleThreadExecutor( 
                NamedThreadFactory.createDaemonThreadFactory( this.getClass().getSimpleName(), PackageInfo.LOGGER ));
        startupChecker.submit( new Runnable() {
            public void run() {
                // An interrupted wait counts as a failed startup.
                boolean startupFailure = true;
                boolean interruptedStatus = false;
                try {
                    // await returns false on timeout, which means failure. If the wait is
                    // interrupted, startupFailure keeps its initial true and a shutdown is still
                    // forced.
                    startupFailure = !fRemoteStartupComplete.await( 
                            SessionConstants.sLAB_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS );
                } catch ( InterruptedException e ) {
                    interruptedStatus = true;
                }
                
                if ( startupFailure ) {
                    PackageInfo.LOGGER.log( DistcompLevel.ONE, "Startup failed ... shutting down." );
                    LabShutdownError error = new LabShutdownError();
                    // If a shutdown has already begun, forceShutdown returns without doing
                    // anything.
                    forceShutdown( error );
                } else {
                    PackageInfo.LOGGER.log( DistcompLevel.THREE, "Startup was successful." );
                }
                
                if ( interruptedStatus ) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        // This lets the submitted task run to completion and then lets the thread end; it does not
        // cancel the task.
        startupChecker.shutdown();
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean normalShutdown() {
        // Labs shut down only through dispatch or forceShutdown. This always returns false.
        assert false : "ShutdownHandlerImpl.normalShutdown called on a lab."; //$NON-NLS-1$
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public void forceShutdown( HasI18nMatlabIdentifiedMessage error ) {
        //Initiate the forced shutdown
        
        if ( fHasShutdownSequenceStarted.getAndSet( true ) ) {
            // getAndSet ensures only the first of forceShutdown and InitiateLabShutdown reaches
            // labShutdown. Later callers return here.
            return;
        }
        
        PackageInfo.LOGGER.log( DistcompLevel.ZERO, "Initiating a forced shutdown." );
        fErrorHandler.deactivate();
        labShutdown( new SessionShutdownEvent( this, 
                SessionShutdownEvent.ShutdownState.ERROR, error ) );
    }
    
    /**
     * {@inheritDoc}
     */
    public Class< Shutdown > getRootMessageClass() {
        return Shutdown.class;
    }
    
    /**
     * {@inheritDoc}
     */
    public void dispatch( Shutdown msg, Instance source ) {
        // Every Shutdown message, including PrepareForLabShutdown and repeats, deactivates the
        // handler and is ACKed before the started flag is checked.
        fErrorHandler.deactivate();
        
        // We must respond to every shutdown event
        fReturnGroup.returnTo( source, new ShutdownACKFromLab( msg.getSequenceNumber() ) );
        
        if ( msg instanceof InitiateLabShutdown ) {
            // This is the normal shutdown sequence
            PackageInfo.LOGGER.info( "Received InitiateLabShutdown." );
            
            if ( fHasShutdownSequenceStarted.getAndSet( true ) ) {
                // If the shutdown sequence has already started on this lab,
                // don't run the code down there again
                return;
            }
            
            // Sleep a small bit to give the client a chance to receive the ACK.
            try {
                Thread.sleep( 2000 );
            } catch ( InterruptedException e ) { 
                // An interrupted sleep is only logged, and the shutdown still proceeds.
                PackageInfo.LOGGER.info( "Interrupted while sleeping to give client a chance to receive ACK." );
            }
            labShutdown( new SessionShutdownEvent( this, SessionShutdownEvent.ShutdownState.NORMAL ) );
        } else if ( msg instanceof PrepareForLabShutdown ) {
            PackageInfo.LOGGER.info( "Received PrepareForLabShutdown." );
            return;
        } else {
            // With assertions disabled, an unexpected type is ACKed and otherwise ignored.
            assert false : "Received an unexpected class " + msg.getClass().getName(); //$NON-NLS-1$
        }
    }
    
    /**
     * @see com.mathworks.toolbox.distcomp.pmode.shared.ShutdownHandler#hasShutdownBegun()
     */
    public boolean hasShutdownBegun() {
        // This turns true as soon as either path claims shutdown, even while labShutdown is still
        // running.
        return fHasShutdownSequenceStarted.get();
    }
    
    /** 
     * Closes the session connections and finishes the session. This is called from
     * {@link #dispatch} and from {@link #forceShutdown}.
     * @param shutdownEvent
     *  the event to pass to the connections being closed.
     */
    private void labShutdown( SessionShutdownEvent shutdownEvent ) {
        // Count this down in case we never actually got the call to sessionStartupComplete.
        fRemoteStartupComplete.countDown();
        
        PackageInfo.LOGGER.log( DistcompLevel.THREE, "Closing IO and stopping executors." );
        
        try {
            // A RuntimeException is caught here so that LabFinishSessionWithMonitoring.create
            // still runs.
            fClosableConnections.run( shutdownEvent );
        } catch ( RuntimeException e ) {
            // The RuntimeException is not rethrown; it is only logged.
            assert false : "Caught when calling Runnable to close IO and stop executors." + e.getClass().getName();
            PackageInfo.LOGGER.log( DistcompLevel.TWO, 
                    "Caught when calling Runnable to close IO and stop executors.", e );
        }
        
        LabFinishSessionWithMonitoring.create();
    }

    /**
     * @return
     *  the status of the internal flag that determines whether or not the lab has
     *  completely started itself.
     * @throws InterruptedException
     *  if the thread gets interrupted.
     */
    boolean sessionStartupIsComplete() throws InterruptedException {
        // A zero timeout polls without blocking: true once counted down, false before. It still
        // throws if the thread's interrupt flag is already set.
        return fRemoteStartupComplete.await( 0, TimeUnit.NANOSECONDS );
    }
    
    /**
     * This error comes back if we don't get a startup complete within the timeout
     * specified by {@link SessionConstants#sLAB_CONNECT_TIMEOUT}.
     */
    private static final class LabShutdownError implements HasI18nMatlabIdentifiedMessage, Serializable {

        private static final long serialVersionUID = -9085678548039935762L;

        /**
         * Converts messages in the appropriate message catalog to localized text.
         */
        private final I18nMessageCreator fErrorMessageCreator;
        
        private final BaseMsgID fMessageID;
        
        /**
         * Constructor.
         */
        LabShutdownError() {
            fErrorMessageCreator = new XMLMessageCreator();
            // This error always carries the pool.StartupFailed message.
            fMessageID = new pool.StartupFailed();
        }
        
        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage( fMessageID );
        }
        
        public String getMessage() {
            return fErrorMessageCreator.createMessage( fMessageID );
        }
        
        public String getMessageID() {
            // Returned in the form "catalogId:messageId".
            return fMessageID.getCatalogId() + ":" + fMessageID.getMessageId(); //$NON-NLS-1$
        }
    }

}
