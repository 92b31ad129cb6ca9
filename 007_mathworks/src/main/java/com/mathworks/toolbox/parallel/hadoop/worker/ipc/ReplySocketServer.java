/*
 * Serves requests on a bound reply socket from one daemon thread, passing each received message to
 * an IDispatcher and sending back its reply. asyncRun starts the loop; close interrupts it and
 * waits up to ten seconds for it to end. The loop receives with a one-second timeout so it
 * rechecks interruption regularly, and it stops on interruption or on any socket error, closing
 * the socket as it leaves.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import com.mathworks.toolbox.parallel.mapreduce.Endpoint;
import com.mathworks.toolbox.parallel.mapreduce.ipc.ISocket;
import com.mathworks.toolbox.parallel.mapreduce.ipc.ReplySocket;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import static com.mathworks.toolbox.parallel.hadoop.worker.ipc.Log.LOGGER;

public class ReplySocketServer implements AutoCloseable {

    private static final long SEND_TIMEOUT_IN_MILLISECONDS = 1000;
    private static final long INTERRUPT_POLL_INTERVAL_IN_MILLISECONDS = 1000;
    private static final long SHUTDOWN_TIMEOUT_IN_MILLISECONDS = 10000;

    private final Endpoint fEndpoint;
    private final IDispatcher fDispatcher;
    /**
     * A single thread handles requests strictly one after another; being a daemon thread it does
     * not keep the JVM alive.
     */
    private final ExecutorService fDispatchExecutorService = Executors.newSingleThreadExecutor( NamedThreadFactory.createDaemonThreadFactory( "Dispatch", LOGGER ) );

    public ReplySocketServer( final Endpoint pEndpoint,
                              final IDispatcher pDispatcher ) {
        fEndpoint = pEndpoint;
        fDispatcher = pDispatcher;
    }

    /**
     * Call at most once: launchDispatchThread shuts the executor down, so a second submit would be
     * rejected.
     */
    public synchronized void asyncRun() throws InterruptedException {
        launchDispatchThread();
    }

    public boolean awaitTermination( final long pTimeout, final TimeUnit pUnit ) throws InterruptedException {
        return fDispatchExecutorService.awaitTermination( pTimeout, pUnit );
    }

    @Override
    public void close() {
        LOGGER.fine( "ReplySocketServer: Closing the reply socket." );
        // shutdownNow interrupts the dispatch thread, which ends dispatchLoop at its next
        // interrupt check or interruptible call.
        fDispatchExecutorService.shutdownNow();
        try {
            if( !fDispatchExecutorService.awaitTermination( SHUTDOWN_TIMEOUT_IN_MILLISECONDS,
                                                            TimeUnit.MILLISECONDS ) ) {
                LOGGER.severe( "ReplySocketServer: Dispatch thread took longer than the shutdown timeout to exit." );
            }
        } catch( final InterruptedException pE ) {
            // Restores the interrupt flag so the caller still sees it after logging.
            Thread.currentThread().interrupt();
            LOGGER.log( Level.SEVERE,
                        "ReplySocketServer: Interrupted while waiting for dispatch thread to exit." );
        }
    }

    private void dispatchLoop() throws InterruptedException {
        try( final ISocket lSocket = new ReplySocket() ) {
            lSocket.bind( fEndpoint );
            LOGGER.fine( "ReplySocketServer: Bound to endpoint '" + fEndpoint + "'." );
            while( !Thread.currentThread().isInterrupted() ) {
                dispatchStep( lSocket );
            }
        } catch( final InterruptedException pE ) {
            // Rethrown so the task ends by interruption rather than being logged as a failure;
            // try-with-resources still closes the socket.
            throw pE;
        } catch( final Throwable pE ) {
            LOGGER.log( Level.SEVERE, "ReplySocketServer: Closing due to exception thrown during communication.", pE );
        }
    }

    private void dispatchStep( final ISocket pSocket ) throws IOException, InterruptedException {
        final ByteBuffer lRequest = pSocket.recv( INTERRUPT_POLL_INTERVAL_IN_MILLISECONDS,
                                                  TimeUnit.MILLISECONDS );
        // Null means nothing arrived within the poll interval; returning lets the loop recheck the
        // interrupt flag.
        if( lRequest == null ) {
            return;
        }
        final ByteBuffer lReply;
        try {
            lReply = fDispatcher.dispatch( lRequest );
        } catch( final Throwable pE ) {
            LOGGER.log( Level.SEVERE, "ReplySocketServer: Exception thrown while dispatching request.", pE );
            return;
        }
        if( !pSocket.send( lReply, SEND_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS ) ) {
            LOGGER.warning( "ReplySocketServer: Failed to send reply to input request " + lRequest + "." );
        }
    }

    private void launchDispatchThread() {
        fDispatchExecutorService.submit( new Callable<Void>() {
            @Override
            public Void call() throws InterruptedException {
                dispatchLoop();
                return null;
            }
        } );
        // Shutting down after the submit still lets the queued loop run but accepts no new tasks,
        // and lets awaitTermination return once the loop exits.
        fDispatchExecutorService.shutdown();
    }
}
