/*
 * Routes each incoming Message to the registered DispatchInvoker whose message class accepts it.
 * Dispatch holds the read lock and registration holds the write lock, so many dispatches can run
 * together but never alongside a registration. Invokers are found by exact class in a cache first,
 * then in registration order, and the first match is cached. Role dispatchers are wrapped so that
 * the sending Instance is turned into a role through the session mapping.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleDispatcher;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.SessionRoleMapping;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.MCommand;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class DispatcherImpl
implements Dispatcher<Message>
{
    private final List<DispatchInvoker<? extends Message>> fDispatchers = new LinkedList<DispatchInvoker<? extends Message>>();
    /**
     * A concurrent map is needed because dispatchToList writes cache entries while holding only
     * the shared read lock.
     */
    private final ConcurrentHashMap<Class<?>, DispatchInvoker<? extends Message>> fDispatcherCacheMap = 
        new ConcurrentHashMap<Class<?>, DispatchInvoker<? extends Message>>(20);
    private final ReentrantReadWriteLock fDispatchLock = new ReentrantReadWriteLock();
    /**
     * Null when built by the no-argument create; RoleDispatchers cannot be added in that case.
     */
    private final SessionRoleMapping fRoleMapping;
    
    public static DispatcherImpl create() {
        return new DispatcherImpl(null); // Do not provide a mapping
    }
    
    public static DispatcherImpl create(SessionRoleMapping m) {
        return new DispatcherImpl(m); // Provide a mapping
    }
    
    protected DispatcherImpl(SessionRoleMapping m) {
        fRoleMapping = m;
    }
    
    public void dispatch(final Message aMsg, final Instance process)
    {
        final Lock lock = fDispatchLock.readLock();
        lock.lock();
        try {
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Dispatching object of type:\n" +
                                                         "   " + aMsg.getClass().getName());
            // The source process is recorded on commands before any dispatcher sees them.
            if (aMsg instanceof MCommand) {
                ((MCommand)aMsg).setSourceProcess(process);
            }
            boolean foundDispatcher = dispatchToList(aMsg, process);
            
            // With assertions disabled, a message no invoker accepts is dropped silently.
            assert foundDispatcher : "Received an unknown object type to dispatch: " 
                    + aMsg.getClass().getName();
            
        } finally {
            lock.unlock();
        }
    }
    
    private class BridgingDispatcher<T extends Message> implements Dispatcher<T> {
        private final RoleDispatcher<T> fRoleDispatcher;
        BridgingDispatcher(RoleDispatcher<T> dispatcher) {
            fRoleDispatcher = dispatcher;
        }
        public void dispatch(T aDispatchedObject, Instance aMOSession) {
            fRoleDispatcher.dispatch(aDispatchedObject, fRoleMapping.instanceToRole(aMOSession));
        }
    }
    
    public <T extends Message> void addDispatcher(RoleDispatcher<T> dispatcher) {
        if (fRoleMapping == null) {
            // Without a mapping the bridge could not turn an Instance into a role.
            throw new IllegalStateException("Cannot add RoleDispatcher to this DispatcherImpl.");
        }
        addDispatcherImpl(new BridgingDispatcher<T>(dispatcher), RoleDispatcher.class, dispatcher);
    }
    
    public <T extends Message> void addDispatcher(final Dispatcher<T> Dispatcher)
    {
        addDispatcherImpl(Dispatcher, Dispatcher.class, Dispatcher);
    }
    
    private <T extends Message> void addDispatcherImpl(Dispatcher<T> Dispatcher, Class<?> baseType, Object instance) 
    {
        final DispatchInvoker<T> inv;
        // Reflective lookup of the message class runs before taking the write lock, so a failing
        // create leaves the list and cache unchanged.
        inv = DispatchInvoker.<T>create(Dispatcher, baseType, instance);
        final Lock lock = fDispatchLock.writeLock();
        lock.lock();
        try {
            final Class<?> msgClass = inv.getMessageClass();
            // Now insert a new dispatch invoker into the list, as well as this class's
            // cache map.
            fDispatchers.add(inv);
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Added  " + Dispatcher.getClass().getName() + 
                    " to list of DispatchInvokers");
            
            // The exact message class is cached straight away and replaces any earlier entry for
            // that class. Subtypes are resolved later through the list, where the earliest
            // registration wins.
            fDispatcherCacheMap.put(msgClass, inv);
            PackageInfo.LOGGER.log(DistcompLevel.SIX, "Added  "+ msgClass.getName() +
                    " to list of msg cache to be invoked by " + Dispatcher.getClass().getName());
        } finally {
            lock.unlock();
        }
    }
    
    private boolean dispatchToList(final Message msg, final Instance process) {
        final Class<? extends Message> msgClass = msg.getClass();
        DispatchInvoker inv = fDispatcherCacheMap.get(msgClass);
        
        if (inv != null) {
            inv.invoke(msg, process);
            return true;
        }
        // Use the first registered invoker that accepts this message class and cache it
        for (DispatchInvoker invoker : fDispatchers) {
            if (invoker.isInvokableObject(msgClass)) {
                fDispatcherCacheMap.put(msgClass, invoker);
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "Added  " + msgClass.getName() +
                        " to list of msg cache to be invoked by " + invoker.getDispatcher().getClass().getName());
                invoker.invoke(msg, process);
                return true;
            }
        }
        // Reached when the cache misses and no registered invoker accepts the class; nothing is
        // cached for it.
        return false;
    }
    
}
