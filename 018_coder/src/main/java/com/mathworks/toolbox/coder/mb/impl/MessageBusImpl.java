package com.mathworks.toolbox.coder.mb.impl;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mb.Message;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mb.MessagePropagationPolicy;
import com.mathworks.toolbox.coder.mb.MessageTopic;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.web.comm.ConnectorMessenger;
import com.mathworks.util.Holder;
import com.mathworks.util.Log;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.RequestAggregator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Thread-safe, internal implementation for a MessageBus, which delivers Messages
 * sent from {@link Publisher}s to subscribers.
 */
public final class MessageBusImpl implements MessageBus {
    /**
     * Used to generate unique MessageBus IDs, so that processes can generate
     * MessageBuses without worrying about ID collisions.
     */
    private static final AtomicInteger BUS_ID_COUNTER = new AtomicInteger();

    // Mutable state possibly accessed across threads. These must be guarded by a synchronized block.
    private final Map<MessageTopic<?>, TopicContext<?>> fTopicContexts;
    private final Map<Object, Object> fPublishingProxies;
    private final List<GlobalSubscriber> fGlobalSubscribers;
    private final MessagingThread fMessagingThread;
    private final Runnable fShutdownListener;
    private final List<MessageBusImpl> fChildren;
    private final MatlabThreadAggregator fMessageAggregator;
    private final ConnectorMessenger fConnectorMessenger;
    private final String fName;
    private final Object fMutex;
    private final boolean fOwnedMessenger;
    private final int fId;

    private final MessageBusImpl fParent;

    // Tracks pending tasks. When shutting down, we finish all pending tasks first.
    private int fTaskCounter;

    // Volatile wrt reads from external threads.
    private volatile boolean fValid;
    private volatile boolean fShutdownComplete;



    MessageBusImpl(@Nullable final String name) {
        // Messages are delivered on the event dispatch thread.
        this(name, new MessagingThread() {
            // The event dispatch thread is not owned by the bus, so shutting down does nothing.
            public void shutdown() {
                // Do nothing
            }

            public void execute(@NotNull final Runnable command) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        command.run();
                    }
                });
            }
        });
    }

    MessageBusImpl(@Nullable final String name,
                           @NotNull final MessagingThread thread) {
        // This path builds a root: no parent and no own ConnectorMessenger.
        this(null, thread, false, name);

        // We need to intercept MATLAB shutdown events ourselves. Root
        // MessageBusImpls listen to it, and shutdown all the MessageBus trees we
        // created.
        Utilities.addMatlabShutdownCallback(fShutdownListener);
    }

    private MessageBusImpl(@Nullable final MessageBusImpl parent,
                           @NotNull final MessagingThread messagingThread,
                           final boolean connected,
                           @Nullable final String name) {
        fParent = parent;
        fMessagingThread = messagingThread;
        fName = name;
        fMutex = new Object();
        fTopicContexts = new HashMap<MessageTopic<?>, TopicContext<?>>();
        fPublishingProxies = new HashMap<Object, Object>();
        fGlobalSubscribers = new LinkedList<GlobalSubscriber>();
        fChildren = new LinkedList<MessageBusImpl>();
        // The aggregator is always created in batching mode here.
        fMessageAggregator = new MatlabThreadAggregator(this, true);

        // Ids start at 1 and rise by one per bus created in this process: the first bus gets 1 and
        // the next gets 2.
        fId = BUS_ID_COUNTER.incrementAndGet();

        fValid = true;

        // Upon MATLAB shutdown, we shall proactively cleanup everything.
        fShutdownListener = new Runnable() {
            public void run() {
                shutdown();
            }
        };

        // A connected MessageBus owns its own ConnectorMessenger
        if (connected) {
            // A connected bus creates and owns its messenger, and it is shut down together with
            // this bus.
            fConnectorMessenger = new ConnectorMessenger(this);
            fOwnedMessenger = true;
        } else {
            fConnectorMessenger = null;
            fOwnedMessenger = false;
        }

        MessagingSystem.register(this);
    }

    // TODO: Examine errors when sending messages to:
    // - Disposed Java, Web components
    // - Components w/MessageBus A, sending to MessageBus B
    // - Multiple components, one being destroyed mid-message
    // - Subscriber that triggers more incremental messages

    /*-----------------------------MessageBus Shutdown-----------------------------*/

    public void shutdown() {
        // fValid doubles as the "shutdown requested" flag. Two racing calls can both get past this
        // check, but finishShutdown's own fShutdownComplete check limits the teardown to one run.
        if (!isLive()) {
            return; // This MessageBus is already shutdown. No need to reperform.
        }

        // First, invalidate the MessageBus, so that new messages cannot be accepted and
        // further subscriptions are ignored.
        fValid = false;

        // Next, attempt to shutdown first - if there are not pending tasks. Otherwise,
        // the last pending task's completion triggers shutdown.
        shutdownIfIdle();
    }

    /**
     * Called during shutdown. When finished, we can simply shutdown.
     */
    private void shutdownIfIdle() {
        assert !isLive();
        synchronized (getLock()) {
            // While tasks are pending, the final decrementTaskCounter call performs the teardown
            // instead.
            if (fTaskCounter == 0) {
                finishShutdown();
            }
        }

        // If we own our own messenger, we must kill it
        if (fOwnedMessenger) {
            assert fConnectorMessenger != null;
            fConnectorMessenger.shutdown();
        }
    }


    private void incrementTaskCounter() {
        synchronized (getLock()) {
            fTaskCounter++;
        }
    }

    /**
     * Called immediately when a pending message has finished.
     */
    private void decrementTaskCounter() {
        synchronized (getLock()) {
            fTaskCounter--;
            // fShutdownComplete stops a second teardown if shutdownIfIdle already finished it.
            if (fTaskCounter == 0 && !isLive() && !fShutdownComplete) {
                // There are no more pending tasks to complete, no more can be added, and there is
                // a previous shutdown request. Now we may proceed with shutdown.
                finishShutdown();
            }
        }
    }

    private void finishShutdown() {
        assert !isLive();
        synchronized (getLock()) {
            if (fShutdownComplete) {
                return;
            }
            // This flag is set before the clearing, so any reentrant call returns at the check
            // above.
            fShutdownComplete = true;

            fTopicContexts.clear();
            fGlobalSubscribers.clear();
            fPublishingProxies.clear();
            fMessageAggregator.shutdown();
        }

        // Only the root stops the MessagingThread, because every descendant shares it.
        if (fParent == null) {
            // As the root MessageBus, we created the MessagingThread, and we should destroy it.
            fMessagingThread.shutdown();
        } else {
            // Otherwise, ask our parent to remove this as a child.
            fParent.removeMessageBus(this);
        }

        // Every MessageBus cascades shutdown to its children.
        if (fParent == null) {
            // We registered the instance shutdown listener if and only if we were the root MessageBus.
            Utilities.removeMatlabShutdownCallback(fShutdownListener);
        }

        // Each MessageBus owns the children that it created.
        // Children remove themselves from fChildren while shutting down, so iterate over a copy.
        synchronized (getLock()) {
            // Each child's teardown calls removeMessageBus on this bus from the same thread.
            // That reacquires this reentrant lock and edits fChildren, which is why the copy
            // is iterated.
            for (final MessageBusImpl child : new LinkedList<MessageBusImpl>(fChildren)) {
                child.shutdown();
            }
        }
        MessagingSystem.unregister(this);
    }

    public boolean isLive() {
        return fValid;
    }

    /**
     * isLive turns false as soon as shutdown is requested. This turns true only after pending
     * tasks drain and teardown runs.
     */
    public boolean isShutdown() {
        return fShutdownComplete;
    }

    /*-----------------------------MessageBus Hierarchy-----------------------------*/

    @NotNull
    public MessageBusImpl addMessageBus(@Nullable final String name, boolean connected) {
        // fValid is volatile, so this check needs no lock. A bus shut down right after it can
        // still gain a child.
        if (!isLive()) {
            throw new IllegalStateException("MessageBus is no longer valid");
        }
        // Children share the parent's MessagingThread, so all messages in one tree run on the same
        // executor.
        final MessageBusImpl child = new MessageBusImpl(this, fMessagingThread, connected, name);
        synchronized (getLock()) {
            fChildren.add(child);
        }
        return child;
    }

    private void removeMessageBus(@NotNull final MessageBusImpl child) {
        synchronized (getLock()) {
            fChildren.remove(child);
        }
    }

    @NotNull
    private Object getLock() {
        return fMutex;
    }

    @Nullable
    public MessageBusImpl getParent() {
        return fParent;
    }

    /*-----------------------------Messaging-----------------------------*/

    @NotNull
    public MessagingContext newClient() {
        return newClient(null);
    }

    @NotNull
    public MessagingContext newClient(@Nullable final Executor executor) {
        return new MessagingContextImpl(this, executor);
    }

    // Returns the cached publishing proxy for each MessageTopic, creating it on first use.
    @NotNull
    public <T> T publisher(final MessageTopic<T> topic) {
        // TODO: Use reflection to verify that the MessageTopic and the return type agree on type
        synchronized (getLock()) {
            // One proxy is cached per topic, so repeated calls return the same instance until
            // shutdown clears the cache.
            Object publisher = fPublishingProxies.get(topic);
            if (publisher == null) {
                publisher = new Publisher<T>(topic, this).getProxy();
                fPublishingProxies.put(topic, publisher);
            }

            @SuppressWarnings("unchecked")
            final T proxy = (T) publisher;
            return proxy;
        }
    }

    public void publish(@NotNull final MessageTopic<?> topic,
                        @NotNull final String methodName,
                        @NotNull final Object... args) {
        try {
            // This publishes by method name through reflection. A reflection failure becomes
            // IllegalArgumentException listing the arguments, joined with ", ". For example,
            // arguments 1 and "a" appear as "1, a".
            MessagingUtils.invokeMessagingMethod(topic.getSubscriberType(), publisher(topic), methodName, args);
        } catch (ReflectiveOperationException e) {
            StringBuilder builder = new StringBuilder(64);
            for (int i = 0; i < args.length; i++) {
                builder.append(args[i]);
                if (i + 1 < args.length) {
                    builder.append(", ");
                }
            }
            throw new IllegalArgumentException(String.format(
                    "Could not reflectively message: [topic='%s'] [type='%s'] [args=%s]", 
                    topic, methodName, builder.toString()));
        }
    }

    public void flush() {
        fMessageAggregator.flush();
    }

    @Nullable
    private <T> TopicContext<T> getTopic(final MessageTopic<T> topic, final boolean receiveAndSend) {
        @SuppressWarnings("unchecked")
        TopicContext<T> context = (TopicContext<T>) fTopicContexts.get(topic);
        if (receiveAndSend) {
            // We are going to make changes, create it if it does not exist.
            if (context == null) {
                context = new TopicContext<T>(topic);
                fTopicContexts.put(topic, context);
            }
            return context;
        } else {
            // Return null if there are no associated MessageTopic changes and it does not exist.
            return context; // Will be null if non-existent
        }
    }

    @Nullable
    public String getName() {
        return fName;
    }

    public int getId() {
        return fId;
    }

    /*-----------------------------TopicContext-----------------------------*/

    private static class TopicContext<T> {
        private final MessageTopic<T> fTopic;
        private final Map<Object, SubscriberContext> fSubscribers;

        TopicContext(final MessageTopic<T> topic) {
            fTopic = topic;
            fSubscribers = new HashMap<Object, SubscriberContext>();
        }

        /**
         * Subscribers are keyed by equals and hashCode. Adding one that is already present keeps
         * its first Executor and returns false.
         */
        boolean addSubscriber(@NotNull final Object subscriber, @Nullable final Executor executor) {
            if (!fSubscribers.containsKey(subscriber)) {
                fSubscribers.put(subscriber, new SubscriberContext(executor));
                return true;
            }
            return false;
        }

        void removeSubscriber(@NotNull final Object subscriber) {
            fSubscribers.remove(subscriber);
        }

        @NotNull
        Map<Object, SubscriberContext> getSubscribers() {
            return fSubscribers;            
        }
    }

    /*-----------------------------Publisher-----------------------------*/

    private static class Publisher<T> {
        private final MessageTopic<T> fTopic;
        private final WeakReference<MessageBusImpl> fOwner;
        private final T fProxy;

        Publisher(final MessageTopic<T> topic, final MessageBusImpl owner) {
            fTopic = topic;
            // Holding the owner weakly lets a cached proxy outlive its bus without keeping the bus
            // reachable.
            fOwner = new WeakReference<MessageBusImpl>(owner);

            // Create a proxy to the actual subscriber type, in order to publish messages via the topic type
            @SuppressWarnings("unchecked")
            final T proxy = (T) Proxy.newProxyInstance(
                topic.getSubscriberType().getClassLoader(),
                new Class[] {
                    topic.getSubscriberType(),
                    EventListener.class,
                },
                new InvocationHandler() {
                    public Object invoke(final Object proxy,
                                         final Method method,
                                         final Object[] args) throws Throwable {
                        // Ignore methods that are not declared public. Otherwise, we could get
                        // multiple methods calls.
                        if (!Modifier.isPublic(method.getModifiers())) {
                            // Every call on the proxy returns null, so topic methods are expected
                            // to return void or a reference type. A primitive return type would
                            // make the proxy call throw NullPointerException.
                            return null;
                        }

                        // The proxy holds its bus only weakly. Once the bus has been collected,
                        // calls are silently ignored.
                        final MessageBusImpl messageBus = fOwner.get();
                        if (messageBus == null) {
                            return null;
                        }

                        // Liveness is checked and the counter incremented under the same lock that
                        // shutdownIfIdle reads the counter with. Either this message is counted
                        // before that read, so shutdown waits for it, or fValid was already false
                        // and the message is dropped.
                        synchronized (messageBus.getLock()) {
                            // A disposed message bus ignores all new messages.
                            if (!messageBus.isLive()) {
                                return null;
                            }

                            // The timestamp is taken on the publishing thread at call time, not
                            // when the delivery task later runs.
                            final long timestamp = System.currentTimeMillis();

                            // Important: Each de-incrementation of the task counter is only ever done
                            // ONCE per each message. So the order in which the subscribers are updated has
                            // no bearing on correctness.
                            messageBus.incrementTaskCounter();
                            // Every message that gets past the liveness check raises fTaskCounter
                            // by exactly one, and the finally block below lowers it by exactly
                            // one. An exception thrown anywhere in delivery must still reach that
                            // finally block, or a pending shutdown will never finish.
                            messageBus.fMessagingThread.execute(new Runnable() {
                                public void run() {
                                    try {
                                        for (final MessageBusImpl bus : getOrderedBuses(messageBus)) {
                                            // Notify subscribers. Note that subscribers can be added as a result of
                                            // this, and we don't notify new subscribers.
                                            try {
                                                // This is a copy taken under the bus lock.
                                                // Subscribers added or removed while delivering do
                                                // not change this round, and callbacks run without
                                                // holding the lock.
                                                for (final Map.Entry<Object, SubscriberContext> entry : getSubscribers(bus).entrySet()) {

                                                    // Now check execution
                                                    if (entry.getValue().getExecutor() != null) {
                                                        // This executor will take care of this later
                                                        entry.getValue().getExecutor().execute(new Runnable() {
                                                            public void run() {
                                                                try {
                                                                    method.invoke(entry.getKey(), args);
                                                                } catch (IllegalAccessException | InvocationTargetException e) {
                                                                    throw new IllegalStateException(String.format(
                                                                        "Exception caught while messaging for '%s'",
                                                                        fTopic.getId()), e.getCause());
                                                                }
                                                            }
                                                        });
                                                    } else {
                                                        method.invoke(entry.getKey(), args);
                                                    }
                                                }
                                            } catch (InvocationTargetException | UndeclaredThrowableException e) {
                                                // If the subscriber throws an exception, then we wrap *that* error.
                                                throw new IllegalStateException(String.format(
                                                    "Exception caught while messaging for '%s'",
                                                    fTopic.getId()), e.getCause());
                                            } catch (final Throwable e) {
                                                if (e instanceof Exception) {
                                                    Log.logException((Exception) e);
                                                }
                                            }

                                            // A new Message is built for each bus it reaches, with
                                            // a fresh id each time. It names the publishing bus as
                                            // its origin and the current bus separately, and all
                                            // copies share one timestamp.
                                            final MessageImpl<T> message = new MessageImpl<T>(
                                                    MessagingUtils.generateMessageId(),
                                                    timestamp,
                                                    fTopic,
                                                    messageBus,
                                                    bus,
                                                    method.getName(),
                                                    MessagingUtils.getAndValidateParamKeys(method),
                                                    args);

                                            // Then run GlobalSubscribers. Helps propagate as events through the entire
                                            // MessageBus tree.
                                            for (final GlobalSubscriber subscriber : getGlobalSubscribers(bus)) {
                                                subscriber.invoke(message);
                                            }

                                            // Check if we have forced a flush
                                            if (fTopic.isForceFlush()) {
                                                bus.flush();
                                            }
                                        }
                                    } finally {
                                        // Always decrement, so that a pending shutdown of the MessageBus
                                        // can complete.
                                        messageBus.decrementTaskCounter();
                                    }
                                }
                            });

                            return null;
                        }
                    }
                });
            fProxy = proxy;
        }

        @NotNull
        private Collection<GlobalSubscriber> getGlobalSubscribers(final @NotNull MessageBusImpl bus) {
            synchronized (bus.getLock()) {
                // This is a copy, so global subscribers run without the lock and may subscribe or
                // unsubscribe while running.
                return new LinkedList<GlobalSubscriber>(bus.fGlobalSubscribers);
            }
        }

        @NotNull
        private Map<Object, SubscriberContext> getSubscribers(final @NotNull MessageBusImpl bus) {
            // Synchronize and get a copy
            Map<Object, SubscriberContext> subscribers;
            synchronized (bus.getLock()) {
                final TopicContext<T> context = bus.getTopic(fTopic, false);
                if (context != null) {
                    subscribers = new HashMap<Object, SubscriberContext>(context.getSubscribers());
                } else {
                    subscribers = Collections.emptyMap();
                }
            }
            return subscribers;
        }

        @NotNull
        private List<MessageBusImpl> getOrderedBuses(@NotNull MessageBusImpl bus) {
            // Note the ordering list
            MessagePropagationPolicy propagationPolicy = fTopic.getPropagationPolicy();
            // A topic with no policy is treated as BUBBLE.
            if (propagationPolicy == null) {
                propagationPolicy = MessagePropagationPolicy.BUBBLE;
            }
            // LOCAL delivers only to the publishing bus. BUBBLE walks from the publishing bus up
            // to the root. CAPTURE walks the same chain from the root down. For bus C under B
            // under A, BUBBLE gives [C, B, A] and CAPTURE gives [A, B, C].
            if (propagationPolicy == MessagePropagationPolicy.LOCAL) {
                return Collections.singletonList(bus);
            } else {
                assert propagationPolicy == MessagePropagationPolicy.BUBBLE ||
                    propagationPolicy == MessagePropagationPolicy.CAPTURE;
                final List<MessageBusImpl> buses = new LinkedList<MessageBusImpl>();
                MessageBusImpl current = bus;
                while (current != null) {
                    buses.add(current);
                    current = current.getParent();
                }
                if (propagationPolicy == MessagePropagationPolicy.CAPTURE) {
                    Collections.reverse(buses);
                }
                return buses;
            }
        }

        public T getProxy() {
            return fProxy;
        }
    }

    /*-----------------------------MessagingContextImpl-----------------------------*/

    private static class MessagingContextImpl implements MessagingContext {
        private final WeakReference<MessageBusImpl> fOwner;
        private final Map<MessageTopic<?>, Object> fSubscriptions;
        private final Map<String, GlobalSubscriber> fMatlabSubscriptions;
        private final List<GlobalSubscriber> fMyGlobalSubscribers;
        private final Executor fExecutor;

        MessagingContextImpl(@NotNull final MessageBusImpl owner,
                             @Nullable final Executor executor) {
            fExecutor = executor;
            // A context holds its bus only weakly, so outstanding clients do not keep a bus alive.
            fOwner = new WeakReference<MessageBusImpl>(owner);
            fSubscriptions = new HashMap<MessageTopic<?>, Object>();
            fMyGlobalSubscribers = new LinkedList<GlobalSubscriber>();
            fMatlabSubscriptions = new HashMap<String, GlobalSubscriber>();
        }

        public <T> void subscribe(final MessageTopic<T> topic,
                                  final T subscriber) {
            safelyRun(new ParameterRunnable<MessageBusImpl>() {
                public void run(final MessageBusImpl messageBus) {
                    // fSubscriptions records one subscriber per topic. It is only updated when the
                    // topic context accepted a new entry.
                    if (messageBus.getTopic(topic, true).addSubscriber(subscriber, fExecutor)) {
                        fSubscriptions.put(topic, subscriber);
                    }
                }
            });
        }

        public void subscribeAll(final ParameterRunnable<Message<?>> globalSubscriber) {
            safelyRun(new ParameterRunnable<MessageBusImpl>() {
                public void run(final MessageBusImpl messageBus) {
                    final GlobalSubscriber subscriber = new GlobalSubscriber(globalSubscriber);
                    // Each call registers a separate GlobalSubscriber, even for the same callback
                    // object.
                    messageBus.fGlobalSubscribers.add(subscriber);
                    fMyGlobalSubscribers.add(subscriber);
                }
            });
        }

        public void unsubscribe(final MessageTopic<?> topic) {
            safelyRun(new ParameterRunnable<MessageBusImpl>() {
                public void run(final MessageBusImpl messageBus) {
                    final Object subscriber = fSubscriptions.remove(topic);
                    if (subscriber != null) {
                        final TopicContext<?> context = messageBus.getTopic(topic, false);
                        if (context != null) {
                            context.removeSubscriber(subscriber);
                        }
                    }
                }
            }, false);
        }

        public void unsubscribeAll() {
            safelyRun(new ParameterRunnable<MessageBusImpl>() {
                public void run(final MessageBusImpl messageBus) {
                    for (final Map.Entry<MessageTopic<?>, Object> entry : fSubscriptions.entrySet()) {
                        final TopicContext<?> context = messageBus.getTopic(entry.getKey(), false);
                        if (context != null) {
                            context.removeSubscriber(entry.getValue());
                        }
                    }
                    fSubscriptions.clear();
                    // GlobalSubscriber does not override equals, so this removes only the entries
                    // this context created.
                    messageBus.fGlobalSubscribers.removeAll(fMyGlobalSubscribers);
                    fMyGlobalSubscribers.clear();
                }
            }, false);
        }

        public <T> void matlabSubscribe(final MessageTopic<T> topic, final String callback) {
            safelyRun(new ParameterRunnable<MessageBusImpl>() {
                public void run(final MessageBusImpl messageBus) {
                    GlobalSubscriber matlabSubscriber = fMatlabSubscriptions.get(callback);
                    if (matlabSubscriber == null) {
                        // One GlobalSubscriber is kept per callback name, starting with an empty
                        // topic set that the line below fills.
                        matlabSubscriber = new GlobalSubscriber(callback, messageBus.fMessageAggregator, new HashSet<MessageTopic<?>>());
                        fMatlabSubscriptions.put(callback, matlabSubscriber);
                        messageBus.fGlobalSubscribers.add(matlabSubscriber);
                    }
                    matlabSubscriber.addTopic(topic);
                }
            });
        }

        public <T> void matlabSubscribeAll(final String callback) {
            safelyRun(new ParameterRunnable<MessageBusImpl>() {
                public void run(final MessageBusImpl messageBus) {
                    GlobalSubscriber matlabSubscriber = fMatlabSubscriptions.get(callback);
                    if (matlabSubscriber == null) {
                        // A null topic set means the subscriber receives every topic. An existing
                        // per-topic subscriber for this callback is widened the same way.
                        matlabSubscriber = new GlobalSubscriber(callback, messageBus.fMessageAggregator, null);
                        fMatlabSubscriptions.put(callback, matlabSubscriber);
                        messageBus.fGlobalSubscribers.add(matlabSubscriber);
                    } else {
                        matlabSubscriber.upgradeToGlobal();
                    }
                }
            });
        }

        public <T> void matlabUnsubscribe(final MessageTopic<T> topic, final String callback) {
            safelyRun(new ParameterRunnable<MessageBusImpl>() {
                public void run(final MessageBusImpl messageBus) {
                    final GlobalSubscriber subscriber = fMatlabSubscriptions.get(callback);
                    if (subscriber != null) {
                        subscriber.removeTopic(topic);
                        if (subscriber.isEmpty()) {
                            // The subscriber is dropped from the bus once its last topic has gone.
                            messageBus.fGlobalSubscribers.remove(fMatlabSubscriptions.remove(callback));
                        }
                    }
                }
            }, false);
        }

        public <T> void matlabUnsubscribeAll(final String callback) {
            safelyRun(new ParameterRunnable<MessageBusImpl>() {
                public void run(final MessageBusImpl messageBus) {
                    messageBus.fGlobalSubscribers.remove(fMatlabSubscriptions.remove(callback));
                }
            }, false);
        }

        @NotNull
        public <T> T publisher(final MessageTopic<T> topic) {
            // TODO: Use reflection to verify that the MessageTopic and the return type agree on type
            final Holder<T> result = new Holder<T>();
            safelyRun(new ParameterRunnable<MessageBusImpl>() {
                public void run(final MessageBusImpl messageBus) {
                    result.set(messageBus.publisher(topic));
                }
            });
            // safelyRun with the default true throws rather than skipping, so result is always set
            // before it is read here.
            return result.get();
        }

        private void safelyRun(final ParameterRunnable<MessageBusImpl> runnable) {
            safelyRun(runnable, true);
        }

        /**
         * With receiveAndSend true, a collected or shut-down bus makes the call throw. With false,
         * a collected bus is skipped silently and a shut-down bus still runs the action. The
         * action always runs while holding the bus lock, so it may touch the bus collections
         * directly.
         */
        private void safelyRun(final ParameterRunnable<MessageBusImpl> runnable, final boolean receiveAndSend) {
            final MessageBusImpl messageBus = fOwner.get();
            if (messageBus == null) {
                if (receiveAndSend) {
                    throw new IllegalStateException("The specified MessageBus no longer exists");
                }
                return;
            }
            synchronized (messageBus.getLock()) {
                if (receiveAndSend && !messageBus.fValid) {
                    throw new IllegalStateException("The specified MessageBus has been shutdown.");
                }

                // If the MessageBus is still valid, then we can run the method
                runnable.run(messageBus);
            }
        }
    }

    /*-----------------------------GlobalSubscriber-----------------------------*/

    private static class GlobalSubscriber {
        private final ParameterRunnable<Message<?>> fJavaCallback; // Normal Java callback
        private final String fCallbackFunc; // MATLABCallback, representing a global subscriber
        /**
         * null means every topic is accepted. A non-null set limits MATLAB delivery to the listed
         * topics.
         */
        private Set<MessageTopic<?>> fTopics; // Used for MATLAB subscribers; null if global subscriber

        // Aggregates messages for a particular MATLAB callback
        private final MatlabThreadAggregator fMatlabAggregator;


        GlobalSubscriber(@NotNull final ParameterRunnable<Message<?>> javaCallback) {
            fJavaCallback = javaCallback;
            fCallbackFunc = null;
            fMatlabAggregator = null; // Null - not needed
            fTopics = null; // We listen for all messages for this local subscriber
        }

        GlobalSubscriber(@NotNull final String matlabCallback,
                         @NotNull final MatlabThreadAggregator matlabAggregator,
                         @Nullable final Set<MessageTopic<?>> topics) {
            fCallbackFunc = matlabCallback;
            fJavaCallback = null; // We know it is not a local subscriber
            fMatlabAggregator = matlabAggregator;
            fTopics = topics;
        }

        private boolean isNormalJavaSubscriber() {
            return fJavaCallback != null;
        }

        void addTopic(final MessageTopic<?> topic) {
            if (fTopics != null) {
                fTopics.add(topic);
            }
        }

        void removeTopic(final MessageTopic<?> topic) {
            if (fTopics != null) {
                fTopics.remove(topic);
            }
        }

        /**
         * Global subscribers (fTopics null) never report empty, so matlabUnsubscribe never removes
         * them. Only matlabUnsubscribeAll does.
         */
        boolean isEmpty() {
            return fTopics != null && fTopics.isEmpty();
        }

        String getCallbackFunc() {
            return fCallbackFunc;
        }

        void upgradeToGlobal() {
            fTopics = null;
        }

        void invoke(final Message<?> message) {
            // A null topic set accepts every message. Otherwise only listed topics pass.
            if (fTopics == null || fTopics.contains(message.getTopic())) {
                if (isNormalJavaSubscriber()) {
                    fJavaCallback.run(message);
                } else {
                    fMatlabAggregator.queueForPublishing(this, message);
                }
            }
        }
    }

    /*-----------------------------MatlabThreadAggregator-----------------------------*/

    /**
     * Thin wrapper around {@link RequestAggregator}, in order to run MATLAB subscriber
     * callbacks in batches.
     */
    private static class MatlabThreadAggregator {
        private final Queue<Pair<GlobalSubscriber, Message<?>>> fRequests;
        private final RequestAggregator<Runnable> fAggregator;
        private final MessageBusImpl fBus;
        // True if we would like to aggregate all MATLAB events in a queue
        private final boolean fAggregate;

        // True if we have already added an event into the asynchronous call.
        private boolean fQueued;

        MatlabThreadAggregator(final MessageBusImpl bus, final boolean aggregateMatlabSubscribers) {
            fBus = bus;
            fAggregate = aggregateMatlabSubscribers;
            fAggregator = new RequestAggregator<Runnable>(120);
            fRequests = new LinkedList<Pair<GlobalSubscriber, Message<?>>>();
        }

        /**
         * Enqueues a message for MATLAB global subscribers to process.
         */
        void queueForPublishing(final GlobalSubscriber subscriber,
                                final Message<?> message) {
            assert !subscriber.isNormalJavaSubscriber();
            if (fAggregate) {
                synchronized (this) {
                    // fQueued ensures that only one task-counter increment is held per batch,
                    // however many messages join it. processAll clears fQueued and decrements
                    // once. For example, three messages queued before processing lead to one
                    // increment and one decrement.
                    if (!fQueued) {
                        // Keep the MessageBus "alive" until the asynchronous MATLAB calls complete.
                        fBus.incrementTaskCounter();
                        // Ensure that the Matlab thread will evaluate this.
                        fQueued = true;
                    }
                    fRequests.offer(new Pair<GlobalSubscriber, Message<?>>(subscriber, message));
                    requestProcessing();
                }
            } else {
                subscriber.invoke(message);
            }
        }

        void shutdown() {

        }

        // Processes all pending requests now and cancels any scheduled processing.
        synchronized void flush() {
            // This and processAll both synchronize on this aggregator. The lock is reentrant, so
            // the nested acquire is allowed. Cancelling after processing stops an already
            // scheduled run from firing for the drained queue.
            processAll();
            fAggregator.cancelPendingRequests();
        }

        private void requestProcessing() {
            fAggregator.request(new Runnable() {
                public void run() {
                    processAll();
                }
            });
        }

        /**
         * The main method, which actually executes all of the major tasks.
         */
        private void processAll() {
            final LinkedList<Pair<GlobalSubscriber, Message<?>>> requests;
            synchronized (this) {
                // An empty queue returns without decrementing. An increment is only taken when
                // fQueued goes from false to true, and that always leaves something in the queue.
                if (fRequests.isEmpty()) {
                    return;
                } else {
                    requests = new LinkedList<Pair<GlobalSubscriber, Message<?>>>(fRequests);
                    fRequests.clear();
                    fQueued = false;
                }
            }

            // Notify MATLAB subscribers once the MATLAB thread is idle.
            try {
                Matlab.whenMatlabIdle(new Runnable() {
                    public void run() {
                        for (final Pair<GlobalSubscriber, Message<?>> request : requests) {
                            try {
                                // Each MATLAB callback receives the Message as its only argument
                                // and is asked for no outputs. A failing callback is logged with
                                // its stack trace and does not stop the rest of the batch.
                                Matlab.mtFevalConsoleOutput(
                                    request.getFirst().getCallbackFunc(),
                                    new Object[] {
                                        request.getSecond()
                                    },
                                    0);
                            } catch (Exception e) {
                                final StringWriter writer = new StringWriter(1000);
                                e.printStackTrace(new PrintWriter(writer));
                                Log.logException(new IllegalStateException(String.format(
                                    "Error messaging for %s-%s: \n%s",
                                    request.getSecond().getTopic().getId(),
                                    request.getSecond().getMessageMethod(),
                                    writer.toString())));
                            }
                        }
                    }
                });
            } finally {
                // If the MessageBus was waiting on all pending messages, that can happen now.
                fBus.decrementTaskCounter();
            }
        }
    }

    /*-----------------------------SubscriberContext-----------------------------*/

    private static class SubscriberContext {
        @Nullable
        private final Executor fExecutor;

        private SubscriberContext(@Nullable final Executor executor) {
            fExecutor = executor;
        }

        @Nullable
        public Executor getExecutor() {
            return fExecutor;
        }
    }

    /**
     * Simple interface designed to satisfy {@link Executor}. Allows the root
     * MessageBus to customize thread behavior for the corresponding MessageBus
     * heirarchy.
     */
    public static interface MessagingThread extends Executor {
        /**
         * Shuts down all live threads associated with the MessageBus tree.
         */
        public void shutdown();
    }
}
