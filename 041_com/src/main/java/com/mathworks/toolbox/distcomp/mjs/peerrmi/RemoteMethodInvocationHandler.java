package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationMessage;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.io.UnableToSendDueToNoAddressBookEntryException;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageFuture;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import static com.mathworks.toolbox.distcomp.mjs.peerrmi.Log.LOGGER;

/**
 * The Invocation handler that implements the peer-to-peer RMI.
 * 
 */
public final class RemoteMethodInvocationHandler implements InvocationHandler, Serializable {
    private static final String TAG = RemoteMethodInvocationHandler.class.getSimpleName();

    /**
     * Upper bound on how long sendMessage keeps retrying a send that fails for lack of an address
     * book entry. With the 100 ms retry delay this allows about ten attempts before giving up.
     */
    private static final long SEND_MESSAGE_TIMEOUT_MILLIS = 1000;
    private static final long SEND_MESSAGE_RETRY_DELAY = 100;

    private static final long serialVersionUID = 4663435869781509483L;
    
    private final ObjectRegistry.ID fObjectID;
    private final ClientOutputGroupFactory fClientOutputGroupFactory;
    private final Instance fRemoteInstance;
    private final long fMethodCallTimeout;
    private final boolean fMethodCallTimeoutEnabled;

    /**
     * Constructor.
     * 
     * @param objectID the ID of the object to invoke methods on.
     * @param remoteInstance the instance containing the object.
     * @param clientOutputGroupFactory factory to create output groups for
     *        sending messages.
     * @param methodCallTimeout the amount of time to wait before aborting
     *        invocations.
     */
    public RemoteMethodInvocationHandler(ObjectRegistry.ID objectID, 
                                         Instance remoteInstance, 
                                         ClientOutputGroupFactory clientOutputGroupFactory,
                                         long methodCallTimeout) {
        // Calls made through a handler built this way wait at most methodCallTimeout milliseconds
        // for the return message.
        this(objectID, remoteInstance, clientOutputGroupFactory, methodCallTimeout, true);
    }
    
    /**
     * Constructor.
     * 
     * @param objectID the ID of the object to invoke methods on.
     * @param remoteInstance the instance containing the object.
     * @param clientOutputGroupFactory factory to create output groups for
     *        sending messages.
     */
    public RemoteMethodInvocationHandler(ObjectRegistry.ID objectID, 
                                         Instance remoteInstance, 
                                         ClientOutputGroupFactory clientOutputGroupFactory) {
        // The 0 timeout is never read because the flag is false, so invoke waits for the return
        // message with no limit.
        this(objectID, remoteInstance, clientOutputGroupFactory, 0, false);
    }
    
    /**
     * private constructor.
     * 
     * @param objectID the ID of the object to invoke methods on.
     * @param remoteInstance the instance containing the object.
     * @param clientOutputGroupFactory factory to create output groups for
     *        sending messages.
     * @param methodCallTimeout the amount of time to wait before aborting
     *        invocations.
     * @param methodCallTimeoutEnabled whether enabling timeout for
     *        method calls or not.
     */
    private RemoteMethodInvocationHandler(ObjectRegistry.ID objectID, 
                                          Instance remoteInstance, 
                                          ClientOutputGroupFactory clientOutputGroupFactory,
                                          long methodCallTimeout,
                                          boolean methodCallTimeoutEnabled) {
        fObjectID = objectID;
        fRemoteInstance = remoteInstance;
        fClientOutputGroupFactory = clientOutputGroupFactory;
        fMethodCallTimeout = methodCallTimeout;
        fMethodCallTimeoutEnabled = methodCallTimeoutEnabled;
    }    

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) 
            throws Throwable {
        // This future is passed as the observer of the send, so the return message for this call
        // completes it while invoke blocks on it.
        final ObservableMessageFuture<InvocationReturnMessage> returnFuture = 
            new ObservableMessageFuture<>(InvocationReturnMessage.class);
        invokeAsync(method, args, returnFuture);

        InvocationReturnMessage returnMessage = getReturnMessage(returnFuture);
        
        // A Throwable in the return message is rethrown as is in the calling thread, so the proxy
        // caller sees the remote method's own exception. Per java.lang.reflect.Proxy, a checked
        // exception that the interface method does not declare reaches the caller wrapped in
        // UndeclaredThrowableException.
        Throwable thrown = returnMessage.getThrowable();
        if (thrown != null) {
            throw thrown;
        } else {
            return returnMessage.getResult();
        }
    }

    /**
     * Attempt to get the return message for a method invocation.
     * 
     * @param returnFuture is the asynchronous computation of type 
     *        InvocationReturnMessage.
     * @return the return message.
     * @throws PeerRmiException
     */
    private InvocationReturnMessage getReturnMessage(ObservableMessageFuture<InvocationReturnMessage> returnFuture) 
            throws PeerRmiException {
        // The limit applies only to waiting for the reply. The send retries before it have their
        // own separate deadline.
        try {
            if (fMethodCallTimeoutEnabled) {
                return returnFuture.get(fMethodCallTimeout, TimeUnit.MILLISECONDS);
            } else {
                return returnFuture.get();
            }
        } catch (ExecutionException e) {
            LOGGER.log(Level.SEVERE, TAG 
                            + ": Exception getting invocation return message.",
                       e);
            throw new NoReturnMessageException("Exception getting invocation return message.", e);
        } catch (InterruptedException e) {
            LOGGER.log(Level.SEVERE, TAG 
                            + ": Interrupted while getting invocation return message", 
                       e);
            // Catching InterruptedException clears the interrupt flag, so it is restored here for
            // callers further up.
            Thread.currentThread().interrupt();
            throw new NoReturnMessageException("Interrupted getting invocation return message.", e);
        } catch (TimeoutException e) {
            LOGGER.log(Level.SEVERE, TAG 
                                     + ": InvocationReturnMessage not available after waiting for " 
                                     + fMethodCallTimeout + "ms", e);
            // The TimeoutException is not attached as the cause. The message carries the timeout
            // value instead.
            throw new MethodCallTimeoutException(fMethodCallTimeout, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Invoke a method without waiting on the result.
     * 
     * @param method the method to invoke
     * @param args the arguments to the method
     * @param returnObserver the observer that will receive the return message.
     */
    public void invokeAsync(Method method, Object[] args, MessageObserver returnObserver) 
            throws PeerRmiException {
        // The remote side finds the method by name plus parameter types, so overloads resolve to
        // the same signature there. args may be null for a method with no parameters.
        Class<?>[] parameterTypes =
            method.getParameterTypes();
        
        InvocationMessage invocationMessage = 
            new InvocationMessage(fObjectID,
                                  method.getName(), parameterTypes,
                                  args);
        
        sendMessage(invocationMessage, returnObserver);
    }

    /**
     * Attempt to send the given {@code invocationMessage} to {@code
     * fRemoteInstance}.
     * 
     * @param invocationMessage is the invocation message to send.
     * 
     * @param observer is an observer of the future return message.
     * 
     * @throws FailedToSendInvocationException if there is no route to
     * {@code fRemoteInstance}
     * @throws PeerRmiException
     */
    private void sendMessage(InvocationMessage invocationMessage, 
                             MessageObserver observer)
            throws PeerRmiException {
        // One output group serves the first attempt and every retry of this send.
        OutputGroup outputGroup = 
            fClientOutputGroupFactory.createOutputGroup(fRemoteInstance);
        assert outputGroup != null : "createOutputGroup should not return null";
        
        // The deadline is fixed before the first attempt. For example, starting at t gives up
        // after t + 1000 ms.
        long endTime = System.currentTimeMillis() + SEND_MESSAGE_TIMEOUT_MILLIS;
        
        /* Keep trying to send the message until either it succeeds or is does not fail
         * due to an unknown address book entry. */
        LOGGER.finer(TAG 
                             + ": Sending " + invocationMessage 
                             + " to " + fRemoteInstance);
        while(true) {
            try {
                outputGroup.sendTo(fRemoteInstance,
                                   invocationMessage,
                                   observer);
                break;
            } catch (UnableToSendDueToNoAddressBookEntryException e) {
                /* There's no address book entry yet.
                 * Simply try again later, after processing has moved on. */
                LOGGER.log(Level.FINE, 
                           TAG 
                                   + ": Failed to send " + invocationMessage 
                                   + " to " + fRemoteInstance
                                   + ". Retrying.", 
                           e);
                
                try {
                    // The deadline is checked only after this sleep, so the last attempt can start
                    // up to one retry delay past it.
                    Thread.sleep(SEND_MESSAGE_RETRY_DELAY);
                } catch (InterruptedException interruptedException) {
                    /* Someone wants us to stop retrying. */
                    LOGGER.fine("Interrupted while retrying the attempt to send "
                                        + invocationMessage
                                        + " ");
                    // On interrupt, retrying stops and the flag is restored. The caller gets the
                    // address book exception, not an InterruptedException.
                    Thread.currentThread().interrupt();
                    throw e;
                }
                
                if (System.currentTimeMillis() > endTime) {
                    /* We've been trying for too long. Give up. */
                    LOGGER.log(DistcompLevel.TWO, 
                               "Failed to send " + invocationMessage
                                       + " to " + fRemoteInstance 
                                       + " within deadline",
                               e);
                    throw e;
                }
            } catch (NoSuchDestinationException e) {
                // A missing destination is not retried. It is wrapped at once as
                // FailedToSendInvocationException.
                throw new FailedToSendInvocationException("Failed to send invocation message to "
                        + fRemoteInstance,
                        e);
            }
        }
        LOGGER.log(DistcompLevel.FIVE, 
                   TAG 
                           + ": Completed sending " + invocationMessage
                           + " to " + fRemoteInstance);
    }

    public String toString() {
        return "RemoteMethodInvocationHandler{" +
               "fObjectID=" + fObjectID +
               ", fRemoteInstance=" + fRemoteInstance +
               ", fClientOutputGroupFactory=" + fClientOutputGroupFactory +
               ", fMethodCallTimeout=" + fMethodCallTimeout +
               '}';
    }
    
    /**
     * Exception thrown when there was an Exception attempting to 
     * send an InvocationMessage.
     * 
     */
    private static class FailedToSendInvocationException 
        extends PeerRmiException {

        /**
         * Constructor.
         * 
         * @param s an error message.
         * @param cause the cause for this exception
         */
        private FailedToSendInvocationException(String s, Throwable cause) {
            super(s, cause);
        }
    }
    
    /**
     * Exception thrown when no return message could be obtained for method
     * invocation.
     * 
     */
    private static class NoReturnMessageException 
        extends PeerRmiException {

        /**
         * Constructor.
         * 
         * @param s an error message.
         * @param cause the cause for this exception
         */
        private NoReturnMessageException(String s, Throwable cause) {
            super(s, cause);
        }
    }
    
    /**
     * Exception thrown when the method call timeout has been exceeded.
     * 
     */
    private static class MethodCallTimeoutException
        extends PeerRmiException {
        
        /**
         * Constructor.
         * 
         * @param timeout the timeout that was exceeded.
         * @param unit the unit of the timeout.
         */
        private MethodCallTimeoutException(long timeout, TimeUnit unit) {
            super("Method call timeout " + timeout + " " + unit + " exceeded.");
        }
    }
}
