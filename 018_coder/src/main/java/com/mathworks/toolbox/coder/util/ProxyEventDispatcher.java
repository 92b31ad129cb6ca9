package com.mathworks.toolbox.coder.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Class for managing an event-listener observer list which can be used to fire events to all
 * listeners.
 * 
 * To use:
 * <ul>
 * <li>Declare a ProxyEventDispatcher
 * <li>Call addObserver and/or removeObserver to add or remove event listeners
 * <li>Call one of the event handler methods on the proxy object returned by
 * getProxyDispatcher() or getProxyForSingleDispatch().
 * </ul>
 */
public class ProxyEventDispatcher<T> {
    /**
     * Synchronized list; the dispatch path copies it first, so observers added or removed during a
     * dispatch only affect later dispatches. Duplicates are allowed, and a listener added twice is
     * notified twice.
     */
    private final List<T> fObservers;
    private final Class<T> fEventHandlerClass;
    private final T fProxy;

    /**
     * setLazy replaces this object, so anything queued in a previous lazy invoker is dropped
     * without being dispatched.
     */
    private Invoker fInvoker;
    /**
     * Set by getProxyForSingleDispatch. Only LazyInvoker reads and clears it; the immediate
     * invoker leaves it set.
     */
    private boolean fImmediateOverride;
    private boolean fEnabled;

    /**
     * Based on {@link #ProxyEventDispatcher(Class, boolean)}; defaults to immediate dispatching.
     * 
     * @param eventHandlerClass the event class
     */
    public ProxyEventDispatcher(final Class<T> eventHandlerClass) {
        this(eventHandlerClass, false);
    }

    /**
     * Constructs a {@code ProxyEventDispatcher} and generates a proxy for event-handler dispatching;
     * the dispatcher starts out enabled.
     * 
     * You can change this by calling {@link #setEnabled} with a new argument.
     * 
     * @param eventHandlerClass the event class
     * @param lazy if {@code true}, events are queued and dispatched when the batch ends
     */
    public ProxyEventDispatcher(final Class<T> eventHandlerClass, final boolean lazy) {
        fEventHandlerClass = eventHandlerClass;
        fObservers = Collections.synchronizedList(new LinkedList<T>());
        // The proxy is built before fInvoker exists. This is fine because no one can call it until
        // the constructor returns.
        fProxy = createProxy(eventHandlerClass);
        setEnabled(true);
        setLazy(lazy);
    }

    /**
     * Controls whether event dispatching is deferred until the end of a batch.
     * 
     * @param value {@code true} to assign the lazy invoker, {@code false} for immediate
     * 
     */
    public final void setLazy(final boolean value) {
        fInvoker = value ? new LazyInvoker() : new ImmediateInvoker();
    }

    /**
     * Ends any pending batch and prepares lazy dispatching to start.
     */
    public final void startBatch() {
        // Any earlier batch is delivered first rather than cleared by startInvocationSession. A
        // RuntimeException from those listeners propagates, and the new session is then not
        // started.
        quietlyEndBatch();
        fInvoker.startInvocationSession();
    }

    /**
     * Causes any pending (lazy) invocations to be executed immediately.
     *
     * @throws Exception the exception thrown by a called method
     */
    public final void endBatch() throws Exception {
        // Reflection wraps listener exceptions. The cause is rethrown if it is an Exception; a
        // cause that is an Error is dropped here. IllegalAccessException propagates unchanged.
        try {
            fInvoker.endInvocationSession();
        }
        catch (final InvocationTargetException | UndeclaredThrowableException e) {
            // Propagate the exception only if its cause is one.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
        }
    }

    /**
     * Same as {@link #endBatch} but the thrown checked exception will be quietly ignored.
     */
    public final void quietlyEndBatch() {
        // Checked exceptions are discarded; unchecked ones are rethrown as they are.
        try {
            endBatch();
        }
        catch (final Exception e) {
            // Throw the original exception if possible to preserve the original stack trace.
            // Otherwise, drop the exception.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
        }
    }

    /**
     * Adds the specified listener to the end of the listener list.
     * 
     * @param listener the listener to add
     */
    public void addObserver(final T listener) {
        addObserver(listener, false);
    }

    /**
     * Adds the specified listener to the listener list, in the specified position.
     * 
     * @param listener the listener to add
     * @param atFront {@code true} adds the listener at the start of the notification list, otherwise
     *        the listener is added to the end of the notification list
     */
    public void addObserver(final T listener, final boolean atFront) {
        if (atFront) {
            // Front-inserted listeners are notified before all earlier ones.
            fObservers.add(0, listener);
        }
        else {
            fObservers.add(listener);
        }
    }

    /**
     * Removes the specified listener from the listener list, if it exists.
     * 
     * @param listener the listener to remove
     */
    public void removeObserver(final T listener) {
        // Removes only the first occurrence of a listener added more than once.
        fObservers.remove(listener);
    }

    /**
     * Returns whether notifications are enabled.
     */
    public final boolean isEnabled() {
        return fEnabled;
    }

    /**
     * Enables or disables notifying observers.
     */
    public final void setEnabled(final boolean enabled) {
        fEnabled = enabled;
    }

    /**
     * Gets an instance of the associated dispatcher interface corresponding to this
     * ProxyEventDispatcher.
     * 
     * @return the instance; cast this to the customized dispatcher interface
     */
    public final T getProxyDispatcher() {
        return fProxy;
    }

    /**
     * Returns the reference from getProxyDispatcher(); the next dispatch through it is performed
     * immediately even if the dispatcher is lazy.
     */
    public final T getProxyForSingleDispatch() {
        // The flag applies to exactly one later dispatch, whichever call it is, not just a call
        // made through the returned reference.
        fImmediateOverride = true;
        return getProxyDispatcher();
    }

    protected List<T> getObservers() {
        return fObservers;
    }

    /**
     * Removes all listeners from the observers list.
     */
    public void removeAll() {
        fObservers.clear();
    }

    /**
     * Creates a proxy for sending events to the listeners
     * 
     * @param eventHandlerClass must be an interface or class with only public abstract methods
     * @return the proxy, an instance of the interface passed as an argument which sends events to
     *         the listeners when any event handler method is called
     */
    private T createProxy(final Class<T> eventHandlerClass) {
        // Create a whitelist of the method signatures we want to intercept and propagate to the
        // listeners.
        final Set<Method> methodWhitelist = new HashSet<Method>(Arrays.asList(eventHandlerClass
            .getMethods()));

        // Only methods of eventHandlerClass are forwarded. EventListener is a marker with no
        // methods. Listener return values are discarded and every call returns null, so handler
        // methods are expected to return void.
        @SuppressWarnings("unchecked")
        final T proxy = (T) Proxy.newProxyInstance(eventHandlerClass.getClassLoader(), new Class[] {
            eventHandlerClass, EventListener.class }, new InvocationHandler() {

                @Override
                public Object invoke(final Object proxy, final Method method, final Object[] args)
                    throws Throwable {
                    // When disabled, calls are dropped, not queued, even for a lazy dispatcher.
                    if (isEnabled() && methodWhitelist.contains(method)) {
                        try {
                            final LinkedList<?> localObservers;
                            synchronized (ProxyEventDispatcher.this) {
                                // Snapshot, so the observer list in effect when the event fires is
                                // the one notified, even if delivery is deferred.
                                localObservers = new LinkedList<T>(getObservers());
                            }
                            // Unwraps so callers of the proxy see the listener's own exception. In
                            // immediate mode the first listener that throws stops delivery to the
                            // rest.
                            fInvoker.invoke(localObservers, method, args);
                        }
                        catch (final InvocationTargetException | UndeclaredThrowableException e) {
                            // Rethrow the exception thrown by the listener itself.
                            throw e.getCause();
                        }
                    }
                    return null;
                }
            });

        return proxy;
    }

    private abstract class Invoker {
        /**
         * Basic case method invocation
         * 
         * @param targets the observers
         * @param method method invoked on the targets
         * @param args arguments to the given method
         * 
         * @throws InvocationTargetException
         * @throws UndeclaredThrowableException
         * @throws IllegalAccessException
         */
        abstract void invoke(final Collection<?> targets, final Method method, final Object[] args)
            throws InvocationTargetException, UndeclaredThrowableException, IllegalAccessException;

        void startInvocationSession() {
        }

        void endInvocationSession() throws InvocationTargetException, UndeclaredThrowableException,
            IllegalAccessException {
        }
    }

    private class ImmediateInvoker extends Invoker {
        /**
         * Calls each target in turn.
         * 
         * @param targets the observers
         * @param method method invoked on the targets
         * @param args arguments to the given method
         * 
         * @throws InvocationTargetException
         * @throws UndeclaredThrowableException
         * @throws IllegalAccessException
         */
        @Override
        void invoke(final Collection<?> targets, final Method method, final Object[] args)
            throws InvocationTargetException, UndeclaredThrowableException, IllegalAccessException {
            for (final Object listener : targets) {
                // Listeners run in list order on the calling thread.
                method.invoke(listener, args);
            }
        }
    }

    /**
     * An invoker that waits for a session to complete before invoking all the notifications in that
     * session.
     * 
     */
    private class LazyInvoker extends ImmediateInvoker {
        private class InvocationContext {
            final Collection<?> fTargets;
            final Method fMethod;
            final Object[] fArgs;

            /**
             * The args array is stored as given, not copied, so changes to it before the batch
             * ends are what listeners receive.
             */
            InvocationContext(final Collection<?> targets, final Method method, final Object[] args) {
                fTargets = targets;
                fMethod = method;
                fArgs = args;
            }
        }

        private final List<InvocationContext> fInvocationContexts = new LinkedList<>();

        /**
         * @param targets the observers
         * @param method method invoked on the targets
         * @param args arguments to the given method
         * 
         * @throws InvocationTargetException
         * @throws IllegalAccessException
         */
        @Override
        void invoke(final Collection<?> targets, final Method method, final Object[] args)
            throws InvocationTargetException, IllegalAccessException {
            // Only this one call runs now; events already queued stay queued.
            if (!fImmediateOverride) {
                fInvocationContexts.add(new InvocationContext(targets, method, args));
            }
            else {
                // A single dispatch was requested through getProxyForSingleDispatch.
                fImmediateOverride = false;
                super.invoke(targets, method, args);
            }
        }

        @Override
        void startInvocationSession() {
            // Discards anything queued without delivering it.
            fInvocationContexts.clear();
        }

        @Override
        void endInvocationSession() throws InvocationTargetException, UndeclaredThrowableException,
            IllegalAccessException {
            // Iterates a copy so listeners that fire events while the batch is delivered do not
            // break the loop. Those new events land in the queue and are removed by the clear
            // below without being delivered.
            try {
                for (final InvocationContext invocationContext : new LinkedList<InvocationContext>(
                    fInvocationContexts)) {
                    super.invoke(invocationContext.fTargets, invocationContext.fMethod,
                        invocationContext.fArgs);
                }
            }
            finally {
                // Cleared even if a listener throws, so no entry is delivered twice.
                fInvocationContexts.clear();
            }
        }
    }

}
