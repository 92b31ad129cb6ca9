/*
 * Stands behind a dynamic proxy and turns each method call on it into a message sent to one remote
 * instance, then blocks until the reply arrives. The message carries the target object id, the
 * method name, the parameter types and the arguments. The returned future is registered as the
 * observer of the send, so the reply completes it. A throwable in the reply is rethrown in the
 * caller's thread, and otherwise the reply's result is returned. `invokeAsync` exposes the send
 * step alone, for callers that supply their own observer.
 */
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

public final class RemoteMethodInvocationHandler implements InvocationHandler, Serializable {

    private static final String TAG = RemoteMethodInvocationHandler.class.getSimpleName();

    private final ObjectRegistry.ID fObjectID;
    private final Instance fRemoteInstance;
    private final ClientOutputGroupFactory fClientOutputGroupFactory;
    /**
     * Upper bound in milliseconds on how long `invoke` waits for a reply.
     */
    private final long fMethodCallTimeout;

    public RemoteMethodInvocationHandler(ObjectRegistry.ID objectID, Instance remoteInstance, ClientOutputGroupFactory clientOutputGroupFactory, long methodCallTimeout) {

        fObjectID = objectID;
        fRemoteInstance = remoteInstance;
        fClientOutputGroupFactory = clientOutputGroupFactory;
        fMethodCallTimeout = methodCallTimeout;

    }

    @Override
    public Object invoke(final Object proxy,
                         final Method method,
                         final Object[] args) throws Throwable {

        // The same future is passed to `invokeAsync` as the observer, so it is the object the
        // reply completes.
        final ObservableMessageFuture<InvocationReturnMessage> returnFuture = new ObservableMessageFuture<InvocationReturnMessage>(InvocationReturnMessage.class);
        invokeAsync(method, args, returnFuture);
        final InvocationReturnMessage returnMessage = getReturnMessage(returnFuture);
        final Throwable throwable = returnMessage.getThrowable();
        // Rethrown as is. Through a proxy, a checked throwable that the interface method does not
        // declare reaches the caller wrapped in `UndeclaredThrowableException`, as Java proxies
        // do.
        if (throwable != null) {
            throw throwable;
        }

        return returnMessage.getResult();

    }

    private InvocationReturnMessage getReturnMessage(final ObservableMessageFuture<InvocationReturnMessage> returnFuture) throws PeerRmiException {

        InvocationReturnMessage returnMessage;

        try {
            // For example, with a timeout of 5000 the wait lasts at most 5000 ms. After that the
            // call fails with "Method call timeout 5000 MILLISECONDS exceeded."
            returnMessage = returnFuture.get(fMethodCallTimeout, TimeUnit.MILLISECONDS);

            // This code reads a null result from the timed get as the wait having run out.
            if (returnMessage == null) {
                // On our timed method call, we didn't get anything back so we'll throw our own exception
                Log.LOGGER.severe(TAG + ": " + "InvocationReturnMessage not available after waiting for " + fMethodCallTimeout + "ms");
                throw new MethodCallTimeoutException(fMethodCallTimeout, TimeUnit.MILLISECONDS);
            }
        } catch (ExecutionException e) {
            Log.LOGGER.severe(TAG + ": " + "Exception getting invocation return message.");
            // Failures while waiting are wrapped in `PeerRmiException` subclasses, so all failures
            // on this path share one checked type.
            throw new NoReturnMessageException("Exception getting invocation return message.", e);

        } catch (InterruptedException e) {
            Log.LOGGER.severe(TAG + ": " + "Interrupted while getting invocation return message");
            throw new NoReturnMessageException("Interrupted getting invocation return message.", e);
        }

        return returnMessage;
    }

    /**
     * Sends without waiting. The observer is told when the reply arrives, and no timeout is
     * applied here.
     */
    public void invokeAsync(final java.lang.reflect.Method method,
                            final Object[] args,
                            final MessageObserver<InvocationReturnMessage> observer) throws PeerRmiException {

        // The name and parameter types together pick out one method, even among overloads. The
        // object id selects the target in the remote registry.
        sendMessage(new InvocationMessage(fObjectID,
                                          method.getName(),
                                          method.getParameterTypes(),
                                          args),
                            observer);
    }

    private void sendMessage(InvocationMessage message, final MessageObserver<InvocationReturnMessage> observer) throws PeerRmiException {
        // Obtain the OutputGroup for the remote instance.
        final OutputGroup outputGroup = fClientOutputGroupFactory.createOutputGroup(fRemoteInstance);

        // Checked only when assertions are enabled. Otherwise a null group fails at `sendTo`.
        assert outputGroup != null : "createOutputGroup should not return null";

        Log.LOGGER.info(TAG + ": " + "Sending " + message + " to " + fRemoteInstance);

        try {
            outputGroup.sendTo(fRemoteInstance, message, observer);
        } catch (CommunicationGroup.NoSuchDestinationException e) {
            // An unknown destination is reported as a `PeerRmiException`, which is the checked
            // type `invokeAsync` declares.
            throw new FailedToSendInvocationException("Failed to send invocation message to " + fRemoteInstance, e);
        }
    }

    @Override
    public String toString() {
        return "RemoteMethodInvocationHandler{" +
               "fObjectID=" +
               fObjectID +
               ", fRemoteInstance=" +
               fRemoteInstance +
               ", fClientOutputGroupFactory=" +
               fClientOutputGroupFactory +
               ", fMethodCallTimeout=" +
               fMethodCallTimeout +
               '}';
    }

    /**
     * Message records both the amount and the unit that was exceeded.
     */
    private static class MethodCallTimeoutException extends PeerRmiException {
        private MethodCallTimeoutException(final long methodCallTimeout, final TimeUnit timeUnit) {
            super("Method call timeout " + methodCallTimeout + " " + timeUnit + " exceeded.");
        }
    }

    /**
     * Thrown when the wait for a reply fails or is interrupted. The underlying cause is kept.
     */
    private static class NoReturnMessageException extends PeerRmiException {
        private NoReturnMessageException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Thrown when the output group has no route to the remote instance.
     */
    private static class FailedToSendInvocationException extends PeerRmiException {
        private FailedToSendInvocationException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
