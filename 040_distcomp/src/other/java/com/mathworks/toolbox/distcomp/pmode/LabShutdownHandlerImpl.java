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
 * Performs the shutdown logic of a lab.
 * <p>Closes the I/O streams and stops the executors that would prevent the
 * JVM from halting properly.
 * <p>If the session does not start up within the connect timeout, a
 * forced shutdown is initiated.
 *
 *  This class also calls LabFinishSessionWithMonitoring.create(), which
 *  opens a watchdog thread that kills the lab if the shutdown commands
 *  don't finish within the timeout.
 *  
 */
public class LabShutdownHandlerImpl implements ShutdownHandler,
                                               Dispatcher<Shutdown> {

    /**
     * Responds to the initiate shutdown.
     */
    private final ReturnGroup fReturnGroup;


    /**
     * Deactivated before any shutdown work, so errors raised while closing connections do not
     * start further error handling.
     */
    private final ErrorHandler fErrorHandler;


    /**
     * <code>true</code> once a shutdown sequence has begun.
     */
    private final AtomicBoolean fHasShutdownSequenceStarted =
        new AtomicBoolean( false );


    /**
     * Contains the objects to close IO streams and stop executors.
     */
    private final ClosableSessionConnections fClosableConnections;


    /**
     * This latch allows the shutdown monitor thread see that the
     * session startup is complete.
     */
    private final CountDownLatch fRemoteStartupComplete;


    /**
     * Creates a shutdown handler that is ready to process shutdown issues.
     */
    static LabShutdownHandlerImpl create(
                                                ErrorHandler errorHandler,
                                                ReturnGroup returnGroup,
                                                ClosableSessionConnections closeConnections )
    {
        // init runs after construction, so the startup checker only sees a fully built handler.
        LabShutdownHandlerImpl shutdownHandler =
            new LabShutdownHandlerImpl(errorHandler, returnGroup, 
                                      closeConnections);

        shutdownHandler.init();
        return shutdownHandler;
    }


    /**
     * Creates a shutdown handler that is ready to process shutdown issues.
     */
    private LabShutdownHandlerImpl(
            final ErrorHandler errorHandler,
            final ReturnGroup returnGroup,
            final ClosableSessionConnections closeConnections )
    {
        fReturnGroup = returnGroup;
        fClosableConnections = closeConnections;
        fErrorHandler = errorHandler;
        // The count of one is released by sessionStartupComplete or by labShutdown. Extra
        // countDown calls do nothing.
        fRemoteStartupComplete = new CountDownLatch( 1 );
    }


    /**
     * When the client connects, the shutdown monitor will not detect a
     * startup failed and shutdown the lab.
     */
    public void sessionStartupComplete()
    {
        // Safe to call more than once. Once the latch is at zero, countDown has no effect.
        fRemoteStartupComplete.countDown();
        PackageInfo.LOGGER.log(DistcompLevel.THREE,
                               "Cancelled shutdown." );
    }

    /**
     * Requires the fRemoteStartupComplete latch be counted down when the remote
     * client has connected and communication with the client is working
     * properly.  Without this signal, the ShutdownHandler assumes that the
     * remote client startup has failed.
     */
    private void init()
    {
        PackageInfo.LOGGER.log(DistcompLevel.THREE,
                               "Starting the startup checker thread." );

        // A single daemon thread runs just the startup checker, and it does not hold the JVM open.
        final ExecutorService fSingleExecutor =
            Executors.newSingleThreadExecutor(
                    NamedThreadFactory.createDaemonThreadFactory(
                            getClass().getSimpleName(),
                            PackageInfo.LOGGER ) );

        fSingleExecutor.submit(
                        new Runnable()
                        {
            public void run()
                            {
                // Initialize to safe positions.
                boolean remoteStartupComplete = false;
                boolean interrupted = false;
                            try
                            {
                            // Returns true if the latch was released within the timeout, false if
                            // the wait timed out. The timeout is in milliseconds.
                            remoteStartupComplete =
                                    fRemoteStartupComplete.await( SessionConstants.sLAB_CONNECT_TIMEOUT,
                                    TimeUnit.MILLISECONDS );
                                }
                            catch( InterruptedException eInter )
                                {
                                // An interrupt leaves remoteStartupComplete false, so it is
                                // treated as a failed startup.
                                interrupted = true;
                                }

                            if( !remoteStartupComplete )
                                    {
                    // After a failed startup, shutdown the lab.
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                                           "Startup failed ... shutting down." );
                    final LabShutdownError error =
                            new LabShutdownError();
                    // This does nothing if a shutdown has already begun. labShutdown also releases
                    // the latch, so an earlier shutdown normally makes the await return true.
                    forceShutdown( error );
                                    }
                                else
                                {
                    PackageInfo.LOGGER.log(DistcompLevel.THREE,
                                           "Startup was successful." );
                                }

                            if( interrupted )
                                {
                                // The interrupt flag is restored only after the shutdown decision,
                                // so the interrupt cannot skip the forced shutdown.
                                Thread.currentThread().interrupt();
                                }
                            }
                } );
        // Lets the submitted check run to completion while refusing new tasks, so the thread ends
        // once the check is done.
        fSingleExecutor.shutdown();

    }


    /**
     * Only used by the client.
     *
     * {@inheritDoc}
     * @throws AssertionError because this is called from a lab.
     */
    public boolean normalShutdown()
    {
        // With assertions disabled this just returns false and does nothing.
        assert false : "ShutdownHandlerImpl.normalShutdown called on a lab.";
        return false;
    }


    /**
     * Stops the executors and closes the I/Os connections.
     *
     * @param lastWord The reason for the shutdown.  This lastWord
     *                 can be <code>null</code>.
     */
    public void forceShutdown( final HasI18nMatlabIdentifiedMessage lastWord )
    {
        // The first caller of forceShutdown or InitiateLabShutdown wins. Later calls return
        // without logging.
        if( fHasShutdownSequenceStarted.getAndSet( true ) )
        {
            // Do not start the shutdown sequence if it has already
            // been started.
            return;
        }

        PackageInfo.LOGGER.log(DistcompLevel.ZERO,
                               "Initiating a forced shutdown." );

        // Stop any error processing
        fErrorHandler.deactivate();
        // lastWord may be null, and the event carries it unchanged.
        labShutdown(
                new SessionShutdownEvent( this,
                        SessionShutdownEvent.ShutdownState.ERROR,
                        lastWord ) );
    }


    /** {@inheritDoc} */
    public Class<Shutdown> getRootMessageClass()
    {
        return Shutdown.class;
    }


    /** {@inheritDoc} */
    public void dispatch( final Shutdown message, final Instance source )
    {
        // Ack back the shutdown message.
        fReturnGroup.returnTo( source, new ShutdownACKFromLab(
                message.getSequenceNumber() ) );

        // The ACK above is sent for every Shutdown message, including repeats and unexpected
        // types.
        if( message instanceof InitiateLabShutdown )
        {
            PackageInfo.LOGGER.info(
                    "Received InitiateLabShutdown, about to deactivate " +
                    "fErrorHandler." );

            // Stop responding to any errors
            fErrorHandler.deactivate();

            // The error handler is deactivated even when the shutdown already began.
            if( fHasShutdownSequenceStarted.getAndSet( true ) )
            {
                return;
            }

            try
            {
                // The 2 s pause lets the ACK reach the client before labShutdown closes the
                // connections.
                Thread.sleep( 2000 );
            }
            catch( InterruptedException eInter )
            {
                PackageInfo.LOGGER.info(
                        "Interrupted while sleeping to give client a " +
                                "chance to receive ACK." );
                Thread.currentThread().interrupt();
            }

            labShutdown(
                    new SessionShutdownEvent( this,
                            SessionShutdownEvent.ShutdownState.NORMAL ) );
        }
        else if( message instanceof PrepareForLabShutdown )
        {
            PackageInfo.LOGGER.info( "Received PrepareForLabShutdown." );
        }
        else
        {
            // With assertions disabled, unexpected message types are acknowledged and otherwise
            // ignored.
            assert false :
                    "Received an unexpected class " +
                            message.getClass().getName();
        }
    }


    /** {@inheritDoc} */
    public boolean hasShutdownBegun()
    {
        return fHasShutdownSequenceStarted.get();
    }

    /**
     * Closes the IO and stops the executors.
     * Also starts the LabFinishSessionWithMonitoring watchdog to eventually
     * call System.exit in case the orderly shutdown does not complete.
     * @param pLastWord The message to send to the shutdown listener.
     *        This value can be <code>null</code>.
     */
    private void labShutdown(final SessionShutdownEvent pLastWord)
    {
        // Count down fRemoteStartupComplete so the startup checker does not
        // treat the shutdown as a failed startup.
        fRemoteStartupComplete.countDown();

        PackageInfo.LOGGER.log(DistcompLevel.THREE,
                               "Closing IO and stopping executors." );
        // A RuntimeException is swallowed here, so the watchdog below is always started.
        try
        {
            // Stop the message handling and executors.
            // This runnable does not throw any checked exceptions.
            fClosableConnections.run( pLastWord );
        }
        catch( RuntimeException eRun )
        {
            assert false :
                    "Caught when calling Runnable to close IO and " +
                            "stop executors." +
                            eRun.getClass().getName();
            PackageInfo.LOGGER.log(DistcompLevel.TWO,
                                   "Caught when calling Runnable to close " +
                                           "IO and stop executors.", eRun );
        }

        // Ask MATLAB to finish the lab, with a watchdog that forcibly
        // terminates the lab if that takes too long.
        LabFinishSessionWithMonitoring.create();
    }
    
    /**
     * @return <code>true</code> if the session startup is already complete.
     * @throws InterruptedException if the current thread is interrupted while
     *         checking whether the session has started up.
     */
    boolean sessionStartupIsComplete() throws InterruptedException
    {
        // A zero timeout makes this a non-blocking poll. It throws if the thread is already
        // interrupted, even when the latch is at zero.
        return fRemoteStartupComplete.await( 0, TimeUnit.NANOSECONDS );
    }


    /**
     * Reports a startup failure. Each call rebuilds its text from the StartupFailed message ID.
     */
    private static final class LabShutdownError
            implements
            HasI18nMatlabIdentifiedMessage,
            Serializable {

        private static final long serialVersionUID = -9085678548039935762L;

        private final I18nMessageCreator fErrorMessageCreator =
                new XMLMessageCreator();

        private final BaseMsgID fMessageID =
                new pool.StartupFailed();


        LabShutdownError() {
        }

        public String getLocalizedMessage() {
            return fErrorMessageCreator.createLocalizedMessage( fMessageID );
        }


        public String getMessage() {
            return fErrorMessageCreator.createMessage( fMessageID );
        }


        public String getMessageID() {
            return fErrorMessageCreator.createMessageID( fMessageID );
        }
    }
}
