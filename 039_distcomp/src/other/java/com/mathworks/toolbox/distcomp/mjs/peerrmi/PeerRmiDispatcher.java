/*
 * Receives invocation messages from peers, finds the target object in an ObjectRegistry, runs the
 * call on an executor thread and sends the resulting return message back to the sender through a
 * ReturnGroup. dispatch only queues the work, so the delivering thread is not held up by slow
 * calls. initReturnGroup must be called before any queued task finishes, because sending a reply
 * reads the return group set there.
 */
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

public final class PeerRmiDispatcher implements PeerDispatcher<InvocationMessage> {
    
    private static final String TAG = PeerRmiDispatcher.class.getSimpleName();

    private final ObjectRegistry fObjectRegistry;
    private final Executor fExecutor;
    
    // Used by dispatch when returning values to the caller.
    private ReturnGroup fReturnGroup;
    
    public PeerRmiDispatcher(ObjectRegistry objectRegistry) {
        fObjectRegistry = objectRegistry;
        // A cached pool starts threads on demand. It is then given a core size of 8, with core
        // thread timeout allowed and a 60 second keep-alive, so every idle thread, core or not,
        // ends after a minute and an idle dispatcher holds no threads.
        fExecutor = Executors.newCachedThreadPool(NamedThreadFactory.createDaemonThreadFactory(
            getClass().getSimpleName() + " fExecutor-", Log.LOGGER));
        
        ((ThreadPoolExecutor)fExecutor).allowCoreThreadTimeOut(true);
        ((ThreadPoolExecutor)fExecutor).setCorePoolSize(8);
        ((ThreadPoolExecutor)fExecutor).setKeepAliveTime(60L, TimeUnit.SECONDS);
    }
    
    /**
     * Constructor allowing the injection of an Executor.
     */
    public PeerRmiDispatcher(final ObjectRegistry objectRegistry, final Executor executor) {
        fObjectRegistry = objectRegistry;
        fExecutor = executor;
    }
    
    /** {@inheritDoc} */
    @Override
    public Class<InvocationMessage> getRootMessageClass() {
        return InvocationMessage.class;
    }
    
    /** {@inheritDoc} */
    @Override
    public void dispatch(final InvocationMessage invocationMessage, final Instance srcID) {
        // Run on a separate thread so async nature of messages is honoured.
        final long originalSequenceNumber = invocationMessage.getSequenceNumber();
        Log.LOGGER.fine(TAG + ": Dispatching InvocationMessage " + originalSequenceNumber
                + " from " + srcID);
        
        fExecutor.execute(new Runnable() {
            @Override
            public void run() {
                InvocationReturnMessage returnMessage; 
                try {
                    final Remote object = lookupObject(invocationMessage.getObjectId());
                    // The sequence number read before queuing is passed in so the return message
                    // can be matched to the request it answers.
                    returnMessage = invocationMessage.invoke(object, originalSequenceNumber);
                } catch (PeerRmiException exception) {
                    // Registry misses and other PeerRmiExceptions are sent back to the caller
                    // inside the return message instead of being thrown here.
                    returnMessage = new InvocationReturnMessage(originalSequenceNumber, exception);
                } catch (RuntimeException exception) {
                    Log.LOGGER.severe(TAG + ": Runtime exception in dispatch " + exception.getMessage());
                    
                    // Runtime exceptions skip sendReturnMessage and propagate on the pool thread,
                    // so no return message is sent for that invocation.
                    throw exception;
                }
                sendReturnMessage(srcID, returnMessage);
            }
        });
    }  
    
    private void sendReturnMessage(final Instance destination,
            final InvocationReturnMessage message) {
        Log.LOGGER.fine(TAG + ": Returning " + message + " to " + destination);
        fReturnGroup.returnTo(destination, message);
    }
    
    private Remote lookupObject(final ObjectRegistry.ID objectId) throws PeerRmiException {  
        final Remote object = fObjectRegistry.lookup(objectId);
        // A null from the registry covers both an ID that was never registered and an object that
        // was already garbage collected or unregistered.
        if (object == null) {
            throw new NoSuchObjectInRegistryException(objectId);
        }
        
        return object;
    }
    
    /** {@inheritDoc} */
    @Override
    public void initReturnGroup(final ReturnGroup returnGroup) {
        fReturnGroup = returnGroup;
    }
    
    @SuppressWarnings("serial")
    private static class NoSuchObjectInRegistryException extends PeerRmiException {
        private NoSuchObjectInRegistryException(final ObjectRegistry.ID objectId) {
            super("No object with id " + objectId + " in registry");
        }
    }
}
