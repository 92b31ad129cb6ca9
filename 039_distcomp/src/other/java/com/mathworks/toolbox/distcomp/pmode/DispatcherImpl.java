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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * DispatcherImpl dispatches Messages to the registered Dispatcher whose root
 * message class is assignable from the class of the Message. If the Message is
 * an MCommand, its source process is set before dispatching.
 */
public final class DispatcherImpl implements Dispatcher<Message> {

    /**
     * Registration order matters: the scan in dispatchToList hands a message to the first entry
     * whose root class accepts it. The list is changed only under the write lock and read only
     * under the read lock.
     */
    private final List<DispatchInvoker<? extends Message>> fDispatchers = new LinkedList<DispatchInvoker<? extends Message>>();
    /**
     * Keyed by exact runtime message class. It is concurrent because dispatchToList adds entries
     * while holding only the shared read lock, so several dispatching threads may write to it at
     * once.
     */
    private final Map<Class<? extends Message>, DispatchInvoker<? extends Message>> fDispatcherCacheMap = new ConcurrentHashMap<Class<? extends Message>, DispatchInvoker<? extends Message>>(
            20);
    /**
     * The read lock lets dispatches run in parallel. The write lock makes registration wait until
     * no dispatch is scanning fDispatchers.
     */
    private final ReentrantReadWriteLock fDispatchLock = new ReentrantReadWriteLock();
    private final SessionRoleMapping fRoleMapping;

    /**
     * Create a new DispatcherImpl object without a SessionRoleMapping.
     * @return the newly created Dispatcher
     */
    public static DispatcherImpl create() {
        return new DispatcherImpl(null);
    }

    /**
     * Create a new DispatcherImpl object and associate with the given
     * SessionRoleMapping.
     * @param roleMapping the mapping from Instance to role
     * @return the newly created Dispatcher
     */
    public static DispatcherImpl create(final SessionRoleMapping roleMapping) {
        return new DispatcherImpl(roleMapping);
    }

    /**
     * Private constructor - to be used by 'create'
     * @param roleMapping the mapping from Instance to role
     */
    private DispatcherImpl(final SessionRoleMapping roleMapping) {
        fRoleMapping = roleMapping;
    }

    /**
     * @return the root Message class.
     */
    public Class<Message> getRootMessageClass() {
        return Message.class;
    }

    /**
     * Dispatch a Message received from the given Instance.
     * @param msg The Message to dispatch.
     * @param sourceInstance The source Instance
     */
    public void dispatch(final Message msg, final Instance sourceInstance) {
        // Shared lock, so parallel dispatches do not block each other. A concurrent addDispatcher
        // waits until this dispatch returns.
        final Lock lock = fDispatchLock.readLock();
        lock.lock();
        try {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, //
                    "Dispatching object of type:" + "\n   " + msg.getClass().getName());

            // If this is an MCommand, set its source process
            if (msg instanceof MCommand) {
                ((MCommand) msg).setSourceProcess(sourceInstance);
            }

            // Dispatch to the first matching message handler in the list
            if (!dispatchToList(msg, sourceInstance)) {
                // An unmatched message is logged and dropped; nothing is thrown to the caller.
                PackageInfo.LOGGER.log(DistcompLevel.ZERO, //
                        "Received an unknown object type to dispatch: " //
                                + msg.getClass().getName());
            }
        } catch (final Exception ex) {
            // Exceptions are logged rather than propagated to the caller.
            PackageInfo.LOGGER.log(DistcompLevel.ZERO, "Caught exception during dispatch.", ex);
        } finally {
            // Only Exception is caught above, so an Error from a handler propagates. This finally
            // still releases the read lock in that case.
            lock.unlock();
        }
    }

    /**
     * A Dispatcher which delegates to a RoleDispatcher, using the
     * SessionRoleMapping to translate Instances to Roles.
     *
     * @param <T> type of the wrapped RoleDispatcher.
     */
    private class BridgingDispatcher<T extends Message> implements Dispatcher<T> {
        private final RoleDispatcher<T> fRoleDispatcher;

        BridgingDispatcher(final RoleDispatcher<T> roleDispatcher) {
            fRoleDispatcher = roleDispatcher;
        }

        public void dispatch(final T object, final Instance thisInstance) {
            // fRoleMapping is non-null here, because addDispatcher refuses to build a
            // BridgingDispatcher when the mapping is null.
            fRoleDispatcher.dispatch(object, fRoleMapping.instanceToRole(thisInstance));
        }

        public Class<T> getRootMessageClass() {
            return fRoleDispatcher.getRootMessageClass();
        }

    }

    /**
     * Adds a RoleDispatcher to the list of Dispatchers called by this
     * DispatchImpl on dispatching.
     *
     * @param <T>         type of the RoleDispatcher.
     * @param roleDispatcher RoleDispatcher.
     */
    public <T extends Message> void addDispatcher(final RoleDispatcher<T> roleDispatcher) {
        // Fails at registration rather than on the first dispatch, where the null mapping would
        // otherwise be dereferenced.
        if (fRoleMapping == null) {
            throw new IllegalStateException("Cannot add RoleDispatcher to this DispatcherImpl.");
        }
        addDispatcherImpl(new BridgingDispatcher<T>(roleDispatcher));
    }

    /**
     * Adds a Dispatcher to the list of Dispatchers called by this
     * DispatchImpl on dispatching.
     *
     * @param <T>            type of the Dispatcher.
     * @param instanceDispatcher Dispatcher.
     */
    public <T extends Message> void addDispatcher(final Dispatcher<T> instanceDispatcher) {
        addDispatcherImpl(instanceDispatcher);
    }

    /**
     * Provides access to the instanceDispatcher for the given Message type using an internal cache.
     *
     * @param messageClass The messageClass to get the instance Dispatcher for
     * @return Dispatcher matching this messageClass and null if none is found
     */
    public Dispatcher<? extends Message> getDispatcherForMessage(final Class<? extends Message> messageClass) {
        // Consults only the cache. A subclass of a registered root class returns null until a
        // message of that exact class has been dispatched once.
        final DispatchInvoker<? extends Message> invoker = fDispatcherCacheMap.get(messageClass);
        if (invoker != null) {
            return invoker.getDispatcher();
        }
        return null;
    }

    /**
     * The invoker is built outside the lock, so getRootMessageClass on the caller's dispatcher
     * runs without blocking dispatches.
     */
    private <T extends Message> void addDispatcherImpl(final Dispatcher<T> instanceDispatcher) {
        final DispatchInvoker<T> dispatchInvoker = DispatchInvoker.create(instanceDispatcher);
        final Lock lock = fDispatchLock.writeLock();
        lock.lock();
        try {
            final Class<T> messageClass = dispatchInvoker.getMessageClass();
            fDispatchers.add(dispatchInvoker);
            PackageInfo.LOGGER.log(DistcompLevel.SIX, //
                "Added  " + instanceDispatcher.getClass().getName() + " to list of DispatchInvokers");
            // Seeding the cache with the root class lets messages of exactly that class skip the
            // list scan.
            fDispatcherCacheMap.put(messageClass, dispatchInvoker);
            PackageInfo.LOGGER.log(DistcompLevel.SIX, //
                "Added  " + messageClass.getName() + " to list of msg cache to be invoked by " + instanceDispatcher.getClass().getName());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Dispatches the given command object.
     *
     * @param commandObject The command object to dispatch.
     * @param sourceInstance The source Instance of the command object.
     *
     * @return True if a dispatcher existed that could dispatch this object;
     *         otherwise false.
     */
    private boolean dispatchToList(final Message commandObject,
                                   final Instance sourceInstance) {
        // getClass gives the concrete class, so each subclass gets its own cache entry after its
        // first scan.
        final Class<? extends Message> messageClass = commandObject.getClass();
        final DispatchInvoker<? extends Message> dispatchInvoker = fDispatcherCacheMap.get(messageClass);
        // Do a cache look up for a dispatch handler for this command type.
        if (dispatchInvoker != null) {
            dispatchInvoker.invoke(commandObject, sourceInstance);
            return true;
        }

        // No luck with the cache -- it must be that we now need to
        // scan through a list of DispatchInvokers and find the one.
        for (final DispatchInvoker<? extends Message> invoker : fDispatchers) {
            // isAssignableFrom accepts the root class and all its subclasses. For example, if a
            // Message dispatcher is registered before an MCommand dispatcher, an uncached MCommand
            // subclass goes to the Message one.
            if (invoker.isInvokableObject(messageClass)) {
                // We can cache this one, as the type
                // of the command can be determined at runtime
                // - so we can remember them...
                fDispatcherCacheMap.put(messageClass, invoker);
                PackageInfo.LOGGER.log(DistcompLevel.SIX, //
                    "Added  " + messageClass.getName() + " to list of msg cache to be invoked by " + invoker.getDispatcher().getClass().getName());
                invoker.invoke(commandObject, sourceInstance);
                return true;
            }
        }

        // Could not find this type in the list.
        return false;
    }

    /**
     * Conveniently wraps a Dispatcher, enabling the actual dispatch to be invoked on a
     * Message, without causing the cast begging errors of Java generic typing.
     * The type of the wrapped message is captured.
     *
     * @param <T> The type of message this dispatch can invoke on.
     */
    private static final class DispatchInvoker<T extends Message> {
        private Dispatcher<T> fDispatcher;
        private Class<T>       fMessageClass;

        public Dispatcher<T> getDispatcher() {
            return fDispatcher;
        }

        public Class<T> getMessageClass() {
            return fMessageClass;
        }

        public boolean isInvokableObject(final Class<?> forClass) {
            // True when forClass equals the root class or extends or implements it.
            return fMessageClass.isAssignableFrom(forClass);
        }

        @SuppressWarnings("unchecked")
        public void invoke(final Message commandObject, final Instance sourceInstance) {
            // This cast cannot fail for invokers chosen by isInvokableObject or cached under a
            // matching class.
            final T castCommand = fMessageClass.cast(commandObject);
            try {
                fDispatcher.dispatch(castCommand, sourceInstance);
            } catch (final Error error) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE, //
                        "Unable to invoke dispatcher " + //
                                fDispatcher.getClass().getName() + //
                                " on message " + castCommand, //
                        error);
                throw error;
            }
        }

        private DispatchInvoker(final Dispatcher<T> dispatcher,
                                final Class<T> messageClass) {
            fDispatcher = dispatcher;
            fMessageClass = messageClass;
        }

        static <T extends Message> DispatchInvoker<T> create(final Dispatcher<T> dispatcher) {
            // The root class is read once at registration and fixed for the life of this invoker.
            return new DispatchInvoker<T>(dispatcher, dispatcher.getRootMessageClass());
        }
    }

}
