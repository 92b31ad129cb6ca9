/*
 * Runs incoming remote method calls on local objects and sends each result back to the peer that
 * asked for it. A call is given to the executor, which looks up the target object in the registry
 * by its id, invokes the message on it and sends the reply through the return group. Any
 * `PeerRmiException` becomes a reply carrying that exception. `initReturnGroup` must be called
 * before any dispatched task reaches its reply step.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationMessage;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;
import com.mathworks.toolbox.distcomp.util.concurrent.NamedThreadFactory;

import java.rmi.Remote;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PeerRmiDispatcher implements PeerDispatcher<InvocationMessage> {

    private static final String TAG = PeerRmiDispatcher.class.getSimpleName();

    private final ObjectRegistry fObjectRegistry;
    private final Executor fExecutor;

    /**
     * Not final and has no null check; it is set only by `initReturnGroup`, and
     * `sendReturnMessage` uses it from pool threads.
     */
    private ReturnGroup fReturnGroup;

    public PeerRmiDispatcher(final ObjectRegistry objectRegistry) {
        fObjectRegistry = objectRegistry;

        // The cast holds because `newCachedThreadPool` returns a `ThreadPoolExecutor`. That pool
        // has no upper thread limit. Core threads are allowed to time out, so even the 8 core
        // threads end after 60 idle seconds.
        fExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("Peer RMI dispatcher-"));
        ((ThreadPoolExecutor) fExecutor).allowCoreThreadTimeOut(true);

        // Set the number of minimum threads in the pool.
        ((ThreadPoolExecutor) fExecutor).setCorePoolSize(8);

        // Set the number of seconds to keep unused threads alive so they can service
        // a new request if one comes in.
        ((ThreadPoolExecutor) fExecutor).setKeepAliveTime(60, TimeUnit.SECONDS);
    }

    /**
     * The given executor is used as it is, with none of the pool tuning the other constructor
     * applies.
     */
    public PeerRmiDispatcher(ObjectRegistry objectRegistry, Executor executor) {
        fObjectRegistry = objectRegistry;
        fExecutor = executor;
    }

    @Override
    public void dispatch(InvocationMessage invocationMessage, final Instance srcID) {
        // The sequence number is read once, before the task is queued, so every reply sent back,
        // including error replies, carries the number of the request it answers.
        final long originalSequenceNumber = invocationMessage.getSequenceNumber();
        Log.LOGGER.fine(TAG + ": " + "Dispatching InvocationMessage " + originalSequenceNumber + " from " + srcID);
        // Final alias so the anonymous `Runnable` below can capture the non-final parameter.
        final InvocationMessage invocationMessageCopy = invocationMessage;

        fExecutor.execute(new Runnable() {
            public void run() {
                InvocationReturnMessage returnMessage;

                try {
                    final Remote object = lookupObject(invocationMessageCopy.getObjectId());
                    returnMessage = invocationMessageCopy.invoke(object, originalSequenceNumber);

                } catch (PeerRmiException e) {
                    // Covers a missing registry object as well as failures from `invoke`: the
                    // exception goes back inside a reply, so the caller gets an answer instead of
                    // waiting out its timeout.
                    returnMessage = new InvocationReturnMessage(originalSequenceNumber, e);

                } catch (RuntimeException e) {
                    // Log runtime exceptions before they are lost in the Executor.
                    Log.LOGGER.severe(TAG + ": " + "Runtime exception in dispatch " + e.getMessage());
                    // No reply is sent in this case. The exception ends the task on the executor
                    // thread after being logged.
                    throw e;
                }

                sendReturnMessage(srcID, returnMessage);
            }
        });
    }

    private void sendReturnMessage(Instance dest, InvocationReturnMessage message) {
        Log.LOGGER.fine(TAG + ": " + "Returning " + message + " to " + dest);
        fReturnGroup.returnTo(dest, message);
    }

    private Remote lookupObject(ObjectRegistry.ID objectID) throws PeerRmiException {
        final Remote object = fObjectRegistry.lookup(objectID);
        // A missing id becomes a `PeerRmiException`, so `dispatch` reports it to the caller as an
        // error reply.
        if (object == null) {
            throw new NoSuchObjectInRegistryException(objectID);
        }
        return object;
    }

    public void initReturnGroup(final ReturnGroup returnGroup) {
        fReturnGroup = returnGroup;
    }

    private static class NoSuchObjectInRegistryException extends PeerRmiException {
        private NoSuchObjectInRegistryException(final ObjectRegistry.ID objectID) {
            super("No object with id " + objectID + " in registry");
        }
    }

}
