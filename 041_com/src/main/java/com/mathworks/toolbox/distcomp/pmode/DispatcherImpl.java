package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleDispatcher;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Routes each message to one registered dispatcher whose root message class is a supertype of the
 * message's runtime class, and caches that choice per concrete class.
 */
public final class DispatcherImpl implements Dispatcher<Message> {
    private final List<DispatchInvoker<? extends Message>> fDispatchers;
    private final Map<Class<? extends Message>, DispatchInvoker<? extends Message>> fDispatcherCacheMap;
    private final ReentrantReadWriteLock fDispatchLock;
    private final SessionRoleMapping fRoleMapping;
    private final SessionProfilingListener fListener;
    /**
     * Each dispatch call takes the next value, so the profiling events of one call can be matched
     * up even when calls interleave.
     */
    private final AtomicLong fDispatchId = new AtomicLong();

    public static DispatcherImpl create() {
        return new DispatcherImpl(null, null);
    }

    public static DispatcherImpl create(final SessionRoleMapping roleMapping) {
        return new DispatcherImpl(roleMapping, null);
    }

    public static DispatcherImpl create(final SessionRoleMapping roleMapping,
                                        final SessionProfilingListener listener) {
        return new DispatcherImpl(roleMapping, listener);
    }

    public static DispatcherImpl create(final SessionProfilingListener listener) {
        return new DispatcherImpl(null, listener);
    }

    private DispatcherImpl(final SessionRoleMapping roleMapping, final SessionProfilingListener listener) {
        fListener = listener;
        fDispatchers = new LinkedList<DispatchInvoker<? extends Message>>();
        // This is a concurrent map because dispatchToList writes cache entries while holding only
        // the read lock, so several dispatching threads may put into it at once.
        fDispatcherCacheMap = new ConcurrentHashMap<Class<? extends Message>, DispatchInvoker<? extends Message>>(20);
        fDispatchLock = new ReentrantReadWriteLock();
        fRoleMapping = roleMapping;
    }

    @Override
    public Class<Message> getRootMessageClass() {
        return Message.class;
    }

    @Override
    public void dispatch(final Message messageObject, final Instance instance) {
        // Put everything inside a try/catch region
        // To deal gracefully with exceptions and problems in other code.

        long dispatchId = fDispatchId.incrementAndGet();
        // The read lock lets dispatches run at the same time, while the write lock taken in
        // addDispatcherImpl keeps them out. fDispatchers is a plain LinkedList, so it is only
        // walked while no add is changing it.
        Lock readLock = fDispatchLock.readLock(); // Allow multiple simultaneous dispatches
        readLock.lock();
        try {
            notifyDispatchEvent(SessionProfilingListener.DispatchEventType.DISPATCH_STARTED,
                                dispatchId, messageObject.getClass().getSimpleName());

            // Now find the dispatcher for the given object type
            if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Dispatching object of type:\n   " + messageObject.getClass().getName());
            }

            // Set the source if it's an MCommand
            if (messageObject instanceof MCommand) {
                ((MCommand)messageObject).setSourceProcess(instance);
            }

            // Try to find the object to handle this message type
            if(!dispatchToList(messageObject, instance)) {
                // An unhandled type is logged and dropped; the message is not retried or passed
                // on.
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Received an unknown object type to dispatch: " +
                           messageObject.getClass().getName());
            }

            // Catch Exceptions rather than Throwables as we shouldn't catch Errors (i.e. Throwables that are not
            // Exception).
        } catch (Exception ex) {
            // Log any problem but don't treat it as fatal
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught exception during dispatch.", ex);
        } finally {
            // This runs even when lookup or a handler throws, so every DISPATCH_STARTED is paired
            // with a DISPATCH_COMPLETED carrying the same dispatchId. The unlock comes only after
            // that notification.
            notifyDispatchEvent(SessionProfilingListener.DispatchEventType.DISPATCH_COMPLETED, dispatchId,
                                messageObject.getClass().getSimpleName());
            readLock.unlock();
        }
    }

    private void notifyDispatchEvent(final SessionProfilingListener.DispatchEventType eventType, final long dispatchId,
                                     final String className) {
        if (fListener != null) {
          fListener.dispatchEvent(eventType, dispatchId, className);
        }
    }

    /**
     * Adapts a RoleDispatcher to the Instance-based Dispatcher interface by translating the sender
     * through the session's role mapping on every dispatch.
     */
    private class BridgingDispatcher<T extends Message> implements Dispatcher<T> {

        private final RoleDispatcher<T> fRoleDispatcher;

        BridgingDispatcher(final RoleDispatcher<T> roleDispatcher) {
            fRoleDispatcher = roleDispatcher;
        }

        @Override
        public void dispatch(final T messageObject, final Instance instance) {
            fRoleDispatcher.dispatch(messageObject,
                                     fRoleMapping.instanceToRole(instance));
        }

        @Override
        public Class<T> getRootMessageClass() {
            return fRoleDispatcher.getRootMessageClass();
        }
    }

    /**
     * Add a dispatcher of type <tt>T</tt>.  The dispatcher will receive
     * all subtypes of <tt>T</tt> dispatched to it.
     */
    <T extends Message> void addDispatcher(final RoleDispatcher<T> roleDispatcher) {
        // Bridging needs a role mapping to turn an Instance into a role. Instances built by
        // create() or create(listener) accept only plain Dispatchers.
        if (fRoleMapping == null) {
            throw new IllegalStateException("Cannot add RoleDispatcher to this DispatcherImpl.");
        }
        addDispatcherImpl(new BridgingDispatcher<T>(roleDispatcher));
    }

    /**
     * Add a dispatcher of type <tt>T</tt>.  The dispatcher will receive
     * all subtypes of <tt>T</tt> dispatched to it.
     */
    public <T extends Message> void addDispatcher(final Dispatcher<T> dispatcher) {
        addDispatcherImpl(dispatcher);
    }

    /**
     * Return the dispatcher that will receive the given message.  If there
     * is no dispatcher that will receive the message, return
     * <code>null</code>.
     */
    public Dispatcher<? extends Message> getDispatcherForMessage(final Class<? extends Message> messageClass) {
        // This consults only the cache, keyed by exact class. A subclass that has not been
        // dispatched yet returns null even when some registered dispatcher would accept it.
        final DispatchInvoker<? extends Message> invoker = fDispatcherCacheMap.get(messageClass);
        if (invoker != null) {
            return invoker.getDispatcher();
        } else {
            return null;
        }
    }

    private <T extends Message> void addDispatcherImpl(final Dispatcher<T> dispatcher) {
        // The invoker is built before the write lock is taken. Its message class is whatever
        // getRootMessageClass returns.
        final DispatchInvoker<T> invoker = DispatchInvoker.create(dispatcher);

        Lock writeLock = fDispatchLock.writeLock(); // Prevent multiple dispatches while adding one
        writeLock.lock();
        try {
            final Class<T> messageClass = invoker.getMessageClass();

            // On a cache miss, list order decides the winner: the earliest added dispatcher whose
            // root class accepts the message gets it. An exact class put into the cache below goes
            // to the latest added dispatcher instead. Subclass entries already cached keep the
            // dispatcher they were given earlier.
            fDispatchers.add(invoker);

            if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Added  " + dispatcher.getClass().getName() +
                                                " to list of DispatchInvokers");
            }
            // We know that this message class will be handled by this
            // dispatcher, so inject this mapping directly into the cache
            fDispatcherCacheMap.put(messageClass, invoker);

            if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Added  " + messageClass.getName() +
                                                " to list of msg cache to be invoked by " +
                                                dispatcher.getClass().getName());
            }
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Returns false only when no registered dispatcher accepts the message's class. The caller
     * logs that case and does not treat it as fatal.
     */
    private boolean dispatchToList(final Message messageObject, final Instance instance) {
        final Class<? extends Message> messageClass = messageObject.getClass();

        // Check if there is a cached dispatch table entry that tells us how to invoke for this object.

        DispatchInvoker<? extends Message>  invoker = fDispatcherCacheMap.get(messageClass);

        if (invoker != null) {
            // There was an entry in the cache
            invoker.invoke(messageObject, instance);
            return true;
        }

        // No entry in cache
        for (DispatchInvoker<? extends Message> possibleInvoker : fDispatchers) {
            // The first match in registration order wins. It is cached under this exact runtime
            // class, so later messages of that class skip the scan.
            if (possibleInvoker.isInvokableObject(messageClass)) {
                // Add this to the cache if it's an invocable object
                fDispatcherCacheMap.put(messageClass, possibleInvoker);

                if (PackageInfo.LOGGER.isLoggable(DistcompLevel.SIX)) {
                    PackageInfo.LOGGER.log(DistcompLevel.SIX, "Added  " + messageClass.getName() +
                                                    " to list of msg cache to be invoked by " +
                                                    possibleInvoker.getDispatcher().getClass().getName());
                }

                possibleInvoker.invoke(messageObject, instance);
                return true;
            }
        }

        return false;
    }

    /**
     * {@link Dispatcher} wrapper class.
     */
    private static class DispatchInvoker<T extends Message> {
        private Dispatcher<T> fDispatcher;
        private Class<T> fMessageClass;

        public Dispatcher<T> getDispatcher() {
            return fDispatcher;
        }

        Class<T> getMessageClass() {
            return fMessageClass;
        }

        boolean isInvokableObject(final Class<?> messageClass) {
            return fMessageClass.isAssignableFrom(messageClass);
        }

        public void invoke(final Message messageObject, final Instance instance) {
            // This cast holds for messages routed by dispatchToList, because isInvokableObject or
            // the exact-class cache key has already shown the class is assignable.
            final T specialMessage = fMessageClass.cast(messageObject);
            try {
                fDispatcher.dispatch(specialMessage, instance);
            } catch (Error e) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to invoke dispatcher " + fDispatcher.getClass().getName() +
                                               " on message " + specialMessage, e);
                throw e;
            }
        }


        private DispatchInvoker(final Dispatcher<T> messageDispatcher, final Class<T> messageClass) {
            fDispatcher = messageDispatcher;
            fMessageClass = messageClass;
        }

        static <T extends Message> DispatchInvoker<T> create(final Dispatcher<T> dispatcher) {
            return new DispatchInvoker<T>(dispatcher, dispatcher.getRootMessageClass());
        }
    }
}
