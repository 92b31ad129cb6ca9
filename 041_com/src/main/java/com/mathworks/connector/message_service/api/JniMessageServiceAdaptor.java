package com.mathworks.connector.message_service.api;

import com.mathworks.connector.message_service.bayeux.PublishRequest;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Java side API for message service.
 */
public abstract class JniMessageServiceAdaptor {

    /**
     * Records whether start() has run without a later stop(). setImpl reads it so that an
     * implementation registered after start() is still started.
     */
    private static AtomicBoolean running = new AtomicBoolean(false);
    private static JniMessageServiceAdaptor impl;

    /**
     * Only one implementation of JniMessageServiceAdaptor is allowed per JVM.
     * @param impl JniMessageServiceAdaptor instance
     */
    public static synchronized void setImpl(JniMessageServiceAdaptor impl) {
        // A previous implementation is replaced without being stopped here. The new one is started
        // at once only if the service is already running.
        JniMessageServiceAdaptor.impl = impl;
        if (running.get()) {
            JniMessageServiceAdaptor.impl.doImplStart();
        }
    }

    /**
     * Called by JNI when publishing a message from native layer out to Java
     * @param subscriptionId subscription id
     * @param message message
     */
    public static void fromNative(int subscriptionId, PublishRequest message) {
        // Messages from the native layer are dropped while no implementation is set.
        if (impl != null) {
            impl.doHandlePublish(subscriptionId, message);
        }
    }                                    
    
    /**
     * Start the implementations
     */
    public static synchronized void start() {
        // getAndSet lets only the first of repeated start() calls start the native side and the
        // implementation.
        if (!running.getAndSet(true)) {
            doStart();
            if (impl != null) {
                impl.doImplStart();
            }
        }
    }
    
    /**
     * Stop any running implementations
     */
    public static synchronized void stop() {
        // The implementation is stopped before the native side, and on every call. The native
        // doStop runs only if the service was running.
        if (impl != null) {
            impl.doImplStop();
        }
        if (running.getAndSet(false)) {
            doStop();
        }
    }
    
    public static boolean isRunning() {
        return running.get();
    }

    public static void setDebugLogging(int level) {
        if (impl != null) {
            impl.doSetDebugLogging(level);
        }
    }
    
    public static void printSubscriptions() {
        if (impl != null) {
            impl.doPrintSubscriptions();
        }
    }

    protected abstract void doHandlePublish(int subscriptionId, PublishRequest message);

    protected abstract void doImplStart();

    protected abstract void doImplStop();

    protected abstract void doSetDebugLogging(int level);
    
    protected abstract void doPrintSubscriptions();
    
    /**
     * Initialize the native implementation to receive from Java and send to
     * Java.
     */
    public static native void doStart();

    /**
     * Stop any native implementations.
     */
    public static native void doStop();
    
    public static native void doPublish(PublishRequest publishRequest);

    public static native int doSubscribe(String channel);

    public static native void doUnsubscribe(int subscription);
}
