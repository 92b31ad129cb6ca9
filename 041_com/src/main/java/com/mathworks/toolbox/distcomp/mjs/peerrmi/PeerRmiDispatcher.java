package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationMessage;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;

import java.rmi.Remote;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Handles dispatched {@link InvocationMessage}s and computes the appropriate return messages. These
 * return messages are then returned via the {@link ReturnGroup} provided.
 * <p>
 * Messages are executed in a background thread, so calls to this class are therefore
 * non-blocking. The calls will always return once the message has been added to the thread pool for
 * processing. No other guarantees are made.
 * 
 */
public final class PeerRmiDispatcher implements PeerDispatcher<InvocationMessage> {

    private static final String TAG = PeerRmiDispatcher.class.getSimpleName();

    private final Executor fExecutor;
    private final ObjectRegistry fObjectRegistry;

    private ReturnGroup fReturnGroup;

    public PeerRmiDispatcher( ObjectRegistry objectRegistry ) {
        fObjectRegistry = objectRegistry;
        // Daemon threads do not keep the JVM alive. Up to 8 threads count as core, but
        // allowCoreThreadTimeOut lets every thread, core or not, exit after 60 idle seconds.
        fExecutor = Executors.newCachedThreadPool( NamedThreadFactory.createDaemonThreadFactory(
            getClass().getSimpleName() + " fExecutor-", Log.LOGGER ) );
        ((ThreadPoolExecutor)fExecutor).allowCoreThreadTimeOut( true );
        ( (ThreadPoolExecutor)fExecutor ).setCorePoolSize( 8 );
        ( (ThreadPoolExecutor)fExecutor ).setKeepAliveTime( 60, TimeUnit.SECONDS );
    }

    /**
     * Construct this class with an existing {@link Executor}. This class will not shut it down.
     * 
     * @param objectRegistry the registry which is used to look up objects.
     * @param executorService the {@link Executor} which is used to process incoming
     *            {@link InvocationMessage}s.
     */
    public PeerRmiDispatcher( ObjectRegistry objectRegistry, Executor executorService ) {
        fObjectRegistry = objectRegistry;
        fExecutor = executorService;
    }

    public Class<InvocationMessage> getRootMessageClass() {
        return InvocationMessage.class;
    }

    public void dispatch( final InvocationMessage invocationMessage, final Instance srcID ) {
        // Captured before the handoff so the reply carries the sequence number of this request,
        // whatever thread runs it.
        final long originalSequenceNumber = invocationMessage.getSequenceNumber();
        if ( Log.LOGGER.isLoggable( Level.FINER ) ) {
            Log.LOGGER.finer( TAG + ": Dispatching InvocationMessage " + originalSequenceNumber +
                          " from " + srcID );
        }

        Runnable runner = new Runnable() {
            public void run() {
                InvocationReturnMessage rm;
                try {
                    Remote o = lookupObject( invocationMessage.getObjectId() );
                    // A missing object and a failed invocation both arrive as PeerRmiException and
                    // are turned into an error reply, so the sender still gets an answer.
                    rm = invocationMessage.invoke( o, originalSequenceNumber );
                } catch ( PeerRmiException e ) {
                    Log.LOGGER
                        .severe( TAG + ": PeerRmiException exception in dispatch " + e.getMessage() );
                    rm = new InvocationReturnMessage( originalSequenceNumber, e );
                } catch ( RuntimeException e ) {
                    Log.LOGGER.severe( TAG + ": Runtime exception in dispatch " + e.getMessage() );
                    // A RuntimeException is rethrown on the pool thread, and no reply is sent for
                    // that request.
                    throw e;
                }
                try {
                    sendReturnMessage( srcID, rm );
                } catch ( Error e ) {
                    InvocationReturnMessage errorMessage =
                        new InvocationReturnMessage( originalSequenceNumber, e );
                    Log.LOGGER.severe( TAG + ": Error in dispatch while sending return message: " + e );
                    // If sending throws an Error, one more reply carrying that Error is attempted.
                    // An Error from this second send propagates.
                    sendReturnMessage( srcID, errorMessage );
                }
            }
        };
        // Returns as soon as the task is queued; lookup, invocation and reply all happen on the
        // executor.
        fExecutor.execute( runner );
    }

    private void sendReturnMessage( Instance src, InvocationReturnMessage rm ) {
        if ( Log.LOGGER.isLoggable( Level.FINER ) ) {
            Log.LOGGER.finer( TAG + ": Returning " + rm + " to " + src );
        }
        fReturnGroup.returnTo( src, rm );
    }

    private Remote lookupObject( ObjectRegistry.ID id ) throws PeerRmiException {
        Remote o = fObjectRegistry.lookup( id );
        if ( o == null ) {
            throw new NoSuchObjectInRegistryException( id );
        }
        return o;
    }

    /**
     * Must be set before any queued task sends its reply, since sendReturnMessage uses
     * fReturnGroup without a null check.
     */
    public void initReturnGroup( ReturnGroup returnGroup ) {
        fReturnGroup = returnGroup;
    }

    private static class NoSuchObjectInRegistryException extends PeerRmiException {
        private NoSuchObjectInRegistryException( ObjectRegistry.ID id ) {
            super( "No object with id " + id + " in registry" );
        }
    }

}
