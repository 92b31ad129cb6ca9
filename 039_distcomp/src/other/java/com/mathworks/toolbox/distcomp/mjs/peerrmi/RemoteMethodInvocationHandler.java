package com.mathworks.toolbox.distcomp.mjs.peerrmi;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationMessage;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.messages.InvocationReturnMessage;
import com.mathworks.toolbox.distcomp.pmode.io.UnableToSendDueToNoAddressBookEntryException;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MessageObserver;
import com.mathworks.toolbox.distcomp.pmode.shared.NoSuchDestinationException;
import com.mathworks.toolbox.distcomp.pmode.shared.ObservableMessageFuture;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

/**
 * An {@link java.lang.reflect.InvocationHandler} that invokes methods on a remote object.
 */
public final class RemoteMethodInvocationHandler implements InvocationHandler, Serializable {
    private static final String TAG = RemoteMethodInvocationHandler.class.getSimpleName();

    /**
     * Total window for retrying a send that fails for lack of an address book entry. With retries
     * spaced by SEND_MESSAGE_RETRY_DELAY, that allows roughly ten attempts (1000 / 100).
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
     * Create a new {@code RemoteMethodInvocationHandler} with method call timeout and a
     * {@link ClientOutputGroupFactory}
     *
     * @param objectID                The id of the remote object.
     * @param remoteInstance          The instance on which the remote objects lives.
     * @param outputGroupFactory      Used to send messages to remote instance.
     * @param methodCallTimeoutMillis How long to wait for method call to return.
     */
    public RemoteMethodInvocationHandler(
        ObjectRegistry.ID objectID,
        Instance remoteInstance,
        ClientOutputGroupFactory outputGroupFactory,
        long methodCallTimeoutMillis) {
        // Replies that take longer than methodCallTimeoutMillis fail with
        // MethodCallTimeoutException.
        this(objectID, remoteInstance, outputGroupFactory, methodCallTimeoutMillis, true);
    }

    /**
     * Create a new {@code RemoteMethodInvocationHandler} with NO method call timeout and a
     * {@link ClientOutputGroupFactory}
     * <p/>
     *
     * @param objectID           The id of the remote object.
     * @param remoteInstance     The instance on which the remote objects lives.
     * @param outputGroupFactory Used to send messages to remote instance.
     */
    public RemoteMethodInvocationHandler(
        ObjectRegistry.ID objectID,
        Instance remoteInstance,
        ClientOutputGroupFactory outputGroupFactory) {
        // The timeout of 0 is stored but never used, because the disabled flag makes
        // getReturnMessage wait without limit.
        this(objectID, remoteInstance, outputGroupFactory, 0, false);
    }

    /**
     * Create a new {@code RemoteMethodInvocationHandler}.
     *
     * @param objectID                 The id of the remote object.
     * @param remoteInstance           The instance on which the remote objects lives.
     * @param outputGroupFactory       Used to send messages to remote instance.
     * @param methodCallTimeoutMillis  How long to wait for method call to return.
     * @param methodCallTimeoutEnabled True if the method call timeout enabled.
     */
    private RemoteMethodInvocationHandler(ObjectRegistry.ID objectID,
                                          Instance remoteInstance,
                                          ClientOutputGroupFactory outputGroupFactory,
                                          long methodCallTimeoutMillis,
                                          boolean methodCallTimeoutEnabled) {
        fObjectID = objectID;
        fRemoteInstance = remoteInstance;
        fClientOutputGroupFactory = outputGroupFactory;
        fMethodCallTimeout = methodCallTimeoutMillis;
        fMethodCallTimeoutEnabled = methodCallTimeoutEnabled;
    }

    /**
     * Blocks the caller until the remote reply arrives. A throwable carried in the reply is
     * rethrown as is, so the proxy caller sees the remote method's own exception.
     */
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
        ObservableMessageFuture<InvocationReturnMessage> result = new
            ObservableMessageFuture<InvocationReturnMessage>(InvocationReturnMessage.class);
        invokeAsync(method, args, result);
        InvocationReturnMessage message = getReturnMessage(result);
        Throwable thrown = message.getThrowable();
        if (thrown != null) {
            throw thrown;
        }

        return message.getResult();
    }

    /**
     * Get the return message from the future.
     *
     * @param result The future to get message from.
     * @return The return message.
     * @throws PeerRmiException If any exception occurs. Typically a {@link MethodCallTimeoutException} or
     *                          a {@link NoReturnMessageException}
     */
    private InvocationReturnMessage getReturnMessage(ObservableMessageFuture<InvocationReturnMessage> result)
        throws PeerRmiException {
        try {
            if (fMethodCallTimeoutEnabled) {
                // This timeout covers only the wait for the reply. The send retries in sendMessage
                // have their own one-second window.
                return result.get(fMethodCallTimeout, TimeUnit.MILLISECONDS);
            } else {
                return result.get();
            }
        } catch (ExecutionException e) {
            Log.LOGGER.log(Level.SEVERE, TAG + ": Exception getting invocation return message.", e);
            throw new NoReturnMessageException("Exception getting invocation return message.", e);
        } catch (InterruptedException e) {
            Log.LOGGER.log(Level.SEVERE, TAG + ": Interrupted while getting invocation return message", e);
            throw new NoReturnMessageException("Interrupted getting invocation return message.", e);
        } catch (TimeoutException e) {
            Log.LOGGER.log(Level.SEVERE, TAG + ": InvocationReturnMessage not available after waiting for " +
                fMethodCallTimeout + "ms", e);
            // The TimeoutException is logged above but not attached as the cause.
            throw new MethodCallTimeoutException(fMethodCallTimeout,
                TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Not all callers want to wait for result, hence the use of a ObservableMessageFuture.
     */
    public void invokeAsync(Method method, Object[] args, MessageObserver result) throws PeerRmiException {
        // Only the method name and parameter types travel with the message. The receiver looks the
        // method up again on its target's class, and overloads are told apart by the parameter
        // types.
        final InvocationMessage message =
            new InvocationMessage(
                fObjectID,
                method.getName(),
                method.getParameterTypes(),
                args
            );
        sendMessage(message, result);
    }

    private void sendMessage(InvocationMessage message, MessageObserver observer) throws PeerRmiException {
        OutputGroup outputGroup = fClientOutputGroupFactory.createOutputGroup(fRemoteInstance);
        assert outputGroup != null : "createOutputGroup should not return null";

        // The deadline is fixed once, before the first attempt, so the one-second window spans all
        // retries rather than each one.
        long timeoutMillis = System.currentTimeMillis() + SEND_MESSAGE_TIMEOUT_MILLIS;
        Log.LOGGER.info(TAG + ": Sending " + message + " to " + fRemoteInstance);
        send:
        while (true) {
            try {
                // Only a missing address book entry is retried. A missing destination fails at
                // once below.
                outputGroup.sendTo(fRemoteInstance, message, observer);
                break send;
            } catch (UnableToSendDueToNoAddressBookEntryException e) {
                Log.LOGGER.log(Level.FINE, TAG +
                    ": Failed to send " + message + " to " + fRemoteInstance + ". Retrying.", e);
                try {
                    // If interrupted while waiting, the interrupt flag is restored and the
                    // original send exception is thrown, not InterruptedException.
                    Thread.sleep(SEND_MESSAGE_RETRY_DELAY);
                } catch (InterruptedException e1) {
                    Log.LOGGER.fine("Interrupted while retrying the attempt to send " + message + " ");
                    Thread.currentThread().interrupt();
                    throw e;
                }

                // The deadline is checked after the sleep. The exception thrown is therefore from
                // the last attempt, made at most one delay earlier.
                if (System.currentTimeMillis() > timeoutMillis) {
                    //Retry timeout has expired.
                    throw e;
                }
            } catch (NoSuchDestinationException e) {
                // NoSuchDestinationException is never retried. It is wrapped so callers only see a
                // PeerRmiException.
                throw new FailedToSendInvocationException(
                    "Failed to send invocation message to " + fRemoteInstance,
                    e
                );
            }
        }
    }

    @Override
    public String toString() {
        // fMethodCallTimeoutEnabled is not printed, so a timeout of 0 here may mean the timeout is
        // disabled.
        return "RemoteMethodInvocationHandler{" +
            "fObjectID=" + fObjectID +
            ", fRemoteInstance=" + fRemoteInstance +
            ", fClientOutputGroupFactory=" + fClientOutputGroupFactory +
            ", fMethodCallTimeout=" + fMethodCallTimeout +
            '}';
    }

    /**
     * These exception types are private, so callers can catch them only as PeerRmiException.
     */
    private static class MethodCallTimeoutException extends PeerRmiException {
        private MethodCallTimeoutException(long methodCallTimeout, TimeUnit timeUnit) {
            super("Method call timeout " + methodCallTimeout + " " + timeUnit + " exceeded.");
        }
    }

    private static class NoReturnMessageException extends PeerRmiException {
        private NoReturnMessageException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static class FailedToSendInvocationException extends PeerRmiException {
        private FailedToSendInvocationException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
