package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationMessage;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.io.CommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageFuture;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * An Invocation handler for remote methods of objects that will be used over
 * peermessaging RMI.
 * 
 * Sends each invocation to the remote instance within a peermessaging group
 * and waits for the returned result.
 * 
 */
public final class RemoteMethodInvocationHandler implements InvocationHandler, Serializable {
    
    private final static String TAG = RemoteMethodInvocationHandler.class.getSimpleName();
    
    /**
     * The id of the object that this InvocationHandler describes.
     *
     * @serial
     */
    private final ObjectRegistry.ID fObjectID;
    
    /**
     * The instance that this client is linked to.
     * @serial
     */
    private final  Instance fRemoteInstance;
    
    /**
     * Factory instance that is used to obtain output groups with which to send
     * messages.
     *
     * @serial
     */
    private final ClientOutputGroupFactory fClientOutputGroupFactory;
    
    /**
     * Timeout for all method calls
     * 
     * @serial
     */
    private final long fMethodCallTimeout;

    /**
     * Every field is serialized with the handler. The destination and factory must therefore be
     * serializable for a proxy holding this handler to be sent elsewhere.
     */
    public RemoteMethodInvocationHandler(ObjectRegistry.ID objectID, 
            Instance destination, 
            ClientOutputGroupFactory outputGroupFactory,
            long timeout) {
        fObjectID = objectID;
        fRemoteInstance = destination;
        fClientOutputGroupFactory = outputGroupFactory;
        fMethodCallTimeout = timeout;
    }

    /**
     * Return the result of invoking the method specified in the arguments.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Log.LOGGER.info(TAG + ": Entering invoke for " + method);
        // The future is created before sending and is passed to the send as the observer, so it
        // exists before any reply can arrive.
        ObservableMessageFuture<InvocationReturnMessage> invocationMessageFuture = 
            new ObservableMessageFuture<InvocationReturnMessage>(InvocationReturnMessage.class);
        
        invokeAsync(method, args, invocationMessageFuture);
        
        InvocationReturnMessage returnMessage = getReturnMessage(invocationMessageFuture);
        // A throwable from the remote side is rethrown as it is. Because this runs behind a Proxy,
        // a checked exception that the interface method does not declare reaches the caller
        // wrapped in UndeclaredThrowableException.
        Throwable throwable = returnMessage.getThrowable();
        if (throwable != null) {
            throw throwable;
        } else {
            return returnMessage.getResult();
        }
    }
    
    /**
     * Get the return message from the ObservableMessageFuture.
     * @param invocationMessageFuture future to get message from.
     * @return the returned message or throws exception if failed.
     * @throws PeerRmiException 
     */
    private InvocationReturnMessage getReturnMessage(
            ObservableMessageFuture<InvocationReturnMessage> invocationMessageFuture)
            throws PeerRmiException {
        try {
            // The wait is in milliseconds. A null result is treated as the timeout having run out.
            InvocationReturnMessage returnMessage = 
                invocationMessageFuture.get(fMethodCallTimeout, TimeUnit.MILLISECONDS);
            if (returnMessage == null) { 
                Log.LOGGER.severe(TAG + ": InvocationReturnMessage not available after waiting for " + fMethodCallTimeout + "ms");
                throw new MethodCallTimeoutException(fMethodCallTimeout, TimeUnit.MILLISECONDS); 
            } else {
                return returnMessage; 
            }
        } catch (ExecutionException e) {
            // Both an execution failure and an interrupt are reported to the caller as
            // NoReturnMessageException, with the original cause attached.
            Log.LOGGER.severe(TAG + ": Exception getting invocation return message.");
            throw new NoReturnMessageException("Exception getting invocation return message.", e);
        } catch (InterruptedException e) {
            Log.LOGGER.severe(TAG + ": Interrupted while getting invocation return message");
            throw new NoReturnMessageException("Interrupted getting invocation return message.", e);
        }
    }
    
    /**
     * Send the invocation of the method without waiting for the result.
     * @param method The method to invoke
     * @param args The arguments to the method.
     * @param observer To notify when a message is returned.
     * @throws PeerRmiException 
     */
    public void invokeAsync(Method method, Object[] args, MessageObserver observer) throws PeerRmiException {
        // The method is sent by name and parameter types rather than as a Method object, since
        // Method is not Serializable. The parameter types let the receiver choose between
        // overloads.
        InvocationMessage invocationMessage = new InvocationMessage(fObjectID, 
                method.getName(), method.getParameterTypes(), args);
        sendMessage(invocationMessage, observer);
    }
    
    /**
     * Send the invocationMessage to the appropriate instance.
     * @param invocationMessage The message to send.
     * @param observer The observer to notify when a reply is constructed.
     * @throws PeerRmiException 
     */
    private void sendMessage(InvocationMessage invocationMessage, MessageObserver observer) throws PeerRmiException {
        // delegate getting the output group so that implementation classes can
        // choose to use smart strategies for linking with remote instances.
        OutputGroup outputGroup = fClientOutputGroupFactory.createOutputGroup(fRemoteInstance);
        // A new output group is requested from the factory for every call, and it must not be
        // null.
        assert (outputGroup != null) : "createOutputGroup should not return null";
        Log.LOGGER.info(TAG + ": Sending " + invocationMessage + " to " + fRemoteInstance);
        try {
            // The observer travels with the send, so the reply can complete the waiting future. An
            // unknown destination becomes a PeerRmiException, which the caller sees instead of
            // waiting for the timeout.
            outputGroup.sendTo(fRemoteInstance, invocationMessage, observer);
        } catch (CommunicationGroup.NoSuchDestinationException e) {
            throw new FailedToSendInvocationException("Failed to send invocation message " +
                                                      "to " + fRemoteInstance, e);
        }
    }

    /**
     * A timeout occurred whilst making the method call.
     */
    private static class MethodCallTimeoutException extends PeerRmiException {
        /**
         * The message states the duration and the unit, for example "Method call timeout 5000
         * MILLISECONDS exceeded."
         */
        private MethodCallTimeoutException(long duration, TimeUnit unit) {
            super("Method call timeout " + duration + " " + unit + " exceeded.");
        }
    }

    /**
     * No reply returned after a method call.
     */
    private static class NoReturnMessageException extends PeerRmiException {
        private NoReturnMessageException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Thrown when the output group does not know the destination instance.
     */
    private static class FailedToSendInvocationException extends PeerRmiException {
        private FailedToSendInvocationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
    
    @Override
    public String toString() {
        return "RemoteMethodInvocationHandler{" +
                   "fObjectID=" + fObjectID +
                   ", fRemoteInstance=" + fRemoteInstance +
                   ", fClientOutputGroupFactory=" + fClientOutputGroupFactory +
                   ", fMethodCallTimeout=" + fMethodCallTimeout +
                   '}';
    }

}
