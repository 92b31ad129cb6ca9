/*
 * Sends worker-pool requests over one request socket and waits for each reply, using
 * ByteBufferSerializer in both directions. Each public request method checks its arguments by
 * assert, then goes through submitWithRetry, which calls submit repeatedly; ping calls submit once
 * with the caller's timeout. Every method that uses the socket is synchronized on the client, so
 * each send is followed by its own recv before another request starts. The client also hands out
 * session and future ids from one counter shared by all clients in the JVM, tagging sessions with
 * the client's pid.
 */
package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerFolder;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseFutureRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseFutureResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseMvmSessionRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.CloseMvmSessionResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.FevalRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.FevalResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.IWorkerPoolRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.IWorkerPoolResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.OpenMvmSessionRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.OpenMvmSessionResponse;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.PingRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.TryJoinRequest;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.TryJoinResponse;
import com.mathworks.toolbox.parallel.mapreduce.Endpoint;
import com.mathworks.toolbox.parallel.mapreduce.ipc.RequestSocket;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import static com.mathworks.toolbox.parallel.hadoop.worker.ipc.Log.LOGGER;

public class WorkerPoolManagerClient implements AutoCloseable {

    private static final long REQUEST_TIMEOUT_IN_MILLISECONDS = 1000;
    private static final long REPLY_TIMEOUT_IN_MILLISECONDS = 10000;
    private static final int NUM_RETRIES = 10;

    private final RequestSocket fRequestSocket = new RequestSocket();
    private final WorkerPoolManagerFolder fFolder;
    private final int fClientPid;
    /**
     * Static, so ids are unique across all clients in this JVM, and session and future ids come
     * from the same sequence: a first session gets 1 and its first future 2.
     */
    private static final AtomicLong sLastId = new AtomicLong();

    /**
     * Carries no message or cause; details of a failure reach only the log.
     */
    public static final class RequestFailedException extends IOException {
        private static final long serialVersionUID = 1L;
    }

    public WorkerPoolManagerClient( final Endpoint pEndpoint,
                                    final WorkerPoolManagerFolder pFolder,
                                    final int pClientPid ) throws IOException {
        try {
            fRequestSocket.connect( pEndpoint );
        } catch( final IOException pE ) {
            // On a failed connect the socket is closed before the exception is rethrown, with any
            // close failure attached as suppressed, since no object is returned for the caller to
            // close.
            try {
                fRequestSocket.close();
            } catch( final Exception pCloseE ) {
                pE.addSuppressed( pCloseE );
            }
            throw pE;
        }
        fFolder = pFolder;
        fClientPid = pClientPid;
    }

    public synchronized boolean ping( final long pTimeout,
                                      final TimeUnit pUnit ) {
        // No retry here, so a single timeout or send failure makes ping report false.
        try {
            submit( new PingRequest(), pTimeout, pUnit );
            return true;
        } catch( final RequestFailedException pE ) {
            return false;
        }
    }

    public synchronized OpenMvmSessionResponse openMvmSession( final OpenMvmSessionRequest pRequest )
            throws RequestFailedException {
        // Asserts run only with assertions enabled; the cast below throws ClassCastException if
        // the server answers with a different response type.
        assert( pRequest.getMvmSessionId() != null );
        assert( pRequest.getInitializationFutureId() != null );
        return (OpenMvmSessionResponse) submitWithRetry( pRequest );
    }

    public synchronized CloseMvmSessionResponse closeMvmSession( final CloseMvmSessionRequest pRequest )
            throws RequestFailedException {
        assert( pRequest.getMvmSessionId() != null );
        return (CloseMvmSessionResponse) submitWithRetry( pRequest );
    }

    public synchronized FevalResponse feval( final FevalRequest pRequest )
            throws RequestFailedException {
        assert( pRequest.getFutureId() != null );
        assert( pRequest.getFunction() != null );
        assert( pRequest.getArguments() != null );
        return (FevalResponse) submitWithRetry( pRequest );
    }

    public synchronized TryJoinResponse tryJoin( final TryJoinRequest pRequest )
            throws RequestFailedException {
        assert( pRequest.getFutureId() != null );
        return (TryJoinResponse) submitWithRetry( pRequest );
    }

    public synchronized CloseFutureResponse closeFuture( final CloseFutureRequest pRequest )
            throws RequestFailedException {
        assert( pRequest.getFutureId() != null );
        return (CloseFutureResponse) submitWithRetry( pRequest );
    }

    public synchronized RemoteMvmSessionId createRemoteMvmSessionId() {
        // The counter starts at 0, so the first id handed out is 1.
        final long lId = sLastId.incrementAndGet();
        return new RemoteMvmSessionId( lId, fClientPid );
    }

    public synchronized RemoteFutureId createRemoteFutureId( final RemoteMvmSessionId pOwnerMvmSessionId ) {
        assert( pOwnerMvmSessionId != null );
        // A future may only be created under a session made with this client's pid.
        assert( pOwnerMvmSessionId.getOwnerPid() == fClientPid );
        final long lId = sLastId.incrementAndGet();
        return new RemoteFutureId( lId, pOwnerMvmSessionId );
    }

    @Override
    public synchronized void close() throws IOException {
        fRequestSocket.close();
    }

    /**
     * Not synchronized: it reads only the final folder field and never touches the socket.
     */
    public File getSessionFolder( final RemoteMvmSessionId pMvmSessionId ) {
        return fFolder.getSessionPath( pMvmSessionId ).toFile();
    }

    private IWorkerPoolResponse submitWithRetry( final IWorkerPoolRequest pWorkerPoolRequest ) throws RequestFailedException {
        // Up to NUM_RETRIES attempts, each allowing one second to queue and ten seconds for the
        // reply, so a request can take about 110 seconds before failing.
        for( int i=0; i<NUM_RETRIES; i++ ) {
            try {
                return submit( pWorkerPoolRequest, REPLY_TIMEOUT_IN_MILLISECONDS, TimeUnit.MILLISECONDS );
            } catch( final RequestFailedException pE ) {
                // Retry
            }
        }
        throw new RequestFailedException();
    }

    private IWorkerPoolResponse submit( final IWorkerPoolRequest pWorkerPoolRequest,
                                        final long pTimeout,
                                        final TimeUnit pUnit )
            throws RequestFailedException {
        try {
            // The send timeout is fixed at REQUEST_TIMEOUT_IN_MILLISECONDS; pTimeout bounds only
            // the wait for the reply.
            if( !fRequestSocket.send( ByteBufferSerializer.serialize( pWorkerPoolRequest ),
                                      REQUEST_TIMEOUT_IN_MILLISECONDS,
                                      TimeUnit.MILLISECONDS ) ) {
                LOGGER.severe( "WorkerPoolManagerClient: Failed to queue request within the given timeout." );
                throw new RequestFailedException();
            }
            final ByteBuffer lByteBuffer = fRequestSocket.recv( pTimeout, pUnit );
            // recv returns null when no reply arrives within pTimeout.
            if( lByteBuffer == null ) {
                throw new RequestFailedException();
            }
            // Deserialization failures surface as IllegalStateException, which is unchecked and so
            // passes through both catch blocks and the retry loop.
            return ByteBufferSerializer.deserialize( lByteBuffer, IWorkerPoolResponse.class );

        } catch( final RequestFailedException pE ) {
            // Rethrown unchanged so the IOException handler below does not log it as a
            // communication error, since RequestFailedException is itself an IOException.
            throw pE;
        } catch( final IOException pE ) {
            LOGGER.log( Level.SEVERE, "WorkerPoolManagerClient: Exception thrown during communication.", pE );
            throw new RequestFailedException();
        }
    }
}
