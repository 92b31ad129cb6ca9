/*
 * Handles each incoming invocation message by finding its target object in the registry by id,
 * invoking the message on that object, and sending the resulting InvocationReturnMessage back to
 * the sending Instance. A failed lookup does not escape dispatch; it becomes a reply that carries
 * the exception. initReturnGroup must be called before any dispatch, because replies go out
 * through the return group it stores.
 */
package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationMessage;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerDispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.ReturnGroup;

import java.rmi.Remote;

public final class PeerRmiDispatcher implements PeerDispatcher<InvocationMessage> {
    
    private final static String TAG = PeerRmiDispatcher.class.getSimpleName();
    
    private final ObjectRegistry fObjectRegistry;
    
    /**
     * Null until initReturnGroup sets it, so dispatching before that call fails when sending the
     * reply.
     */
    private ReturnGroup fReturnGroup;
    
    public PeerRmiDispatcher(ObjectRegistry objectRegistry) {
        fObjectRegistry = objectRegistry;
    }

    /**
     * Dispatch an invocation message by invoking the remote method on
     * the remote object and sending the result of the invocation back.
     */
    @Override
    public void dispatch(InvocationMessage invocationMessage, Instance from) {
        // The same sequence number goes into the reply on both the success path and the failure
        // path.
        long sequenceNumber = invocationMessage.getSequenceNumber();
        Log.LOGGER.fine(TAG + ": Dispatching InvocationMessage " + sequenceNumber + " from " + from);
        InvocationReturnMessage returnMessage;
        
        try {
            Remote target = lookupObject(invocationMessage.getObjectId());
            returnMessage = invocationMessage.invoke(target, sequenceNumber);
        } catch (PeerRmiException e) {
            returnMessage = new InvocationReturnMessage(sequenceNumber, e);
        }
        
        sendReturnMessage(from, returnMessage);
    }
    
    /**
     * Return the message to the destination Instance.
     */
    private void sendReturnMessage(Instance destination, InvocationReturnMessage message) {
        Log.LOGGER.fine(TAG + ": Returning " + message + " to " + destination);
        fReturnGroup.returnTo(destination, message);
    }
    
    /**
     * Look up an object in the object registry.
     */
    private Remote lookupObject(ObjectRegistry.ID id) throws PeerRmiException {
        Remote result = fObjectRegistry.lookup(id);
        // A null lookup means no object is registered under this id; throwing here routes that
        // case into dispatch's single catch.
        if (result == null) { 
            throw new NoSuchObjectInRegistryException(id); 
        }
        return result;
    }

    @Override
    public void initReturnGroup(ReturnGroup returnGroup) {
        fReturnGroup = returnGroup;
    }

    /**
     * Extends PeerRmiException so that the catch in dispatch turns it into a failure reply.
     */
    private static class NoSuchObjectInRegistryException extends PeerRmiException {
        private NoSuchObjectInRegistryException(ObjectRegistry.ID id) {
            super("No object with id " + id + " in registry");
        }
    }
}
