package com.mathworks.toolbox.distcomp.spf;

import com.mathworks.toolbox.distcomp.mjs.JobManagerMetrics;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;

/**
 * Wrapper for interfacing with SPF services which allow methods to be registered and invoked
 * remotely.
 */
public final class SPFService implements RemoteService
{
    static final int SPF_FRAME_SIZE;

    static
    {
        System.loadLibrary("nativespf");
        SPF_FRAME_SIZE = getSizeFromEnv("MW_SPF_STREAM_FRAME_SIZE", 256 * 1024);
    }

    /**
     * Opaque pointer to the native SPF service.
     */
    private final long fServicePtr;

    /**
     * Construct a new SPF wrapper using the opaque pointer to the native SPF service.
     *
     * @param nativeServicePtr the native service pointer to wrap in this instance.
     */
    private SPFService(final long nativeServicePtr)
    {
        fServicePtr = nativeServicePtr;
    }

    @Override
    public void addMethod(final String methodName,
                           final Function<InputPayload, OutputPayload> remoteMethod)
    {
        nativeAddMethod(fServicePtr, methodName, payload -> {
            JobManagerMetrics.recordIncomingNetworkCall(methodName);
            return remoteMethod.apply(payload);
        });
    }

    @Override
    public void addMethodWithCallback(final String methodName,
                                       final BiFunction<InputPayload, SPFCallback, OutputPayload> remoteMethod,
                                       final Consumer<String> onClose)
    {
        nativeAddMethodWithCallback(fServicePtr, methodName, (payload, callback) -> {
            // Callbacks are counted as messages
            JobManagerMetrics.recordIncomingNetworkCall(methodName);
            return remoteMethod.apply(payload, callback);
        }, onClose);
    }

    @Override
    public void fireCallback(String callbackID, byte[] data)
    {
        nativeFire(fServicePtr, callbackID, data);
    }

    @Override
    public void removeCallback(String callbackID)
    {
        nativeRemoveCallback(fServicePtr, callbackID);
    }

    @Override
    public void addDiscoveryInfo(final String key, final String value)
    {
        nativeAddDiscoveryInfo(fServicePtr, key, value);
    }

    @Override
    public void publish(final long port)
    {
        nativePublish(fServicePtr, port);
    }

    @Override
    public void destroy()
    {
        nativeDestroy(fServicePtr);
    }

    /**
     * Static helper which creates a new instance of SPFService for the given
     * framework, group, service name and number of workers.
     *
     * @param frameworkProxy the SPF framework to attach the service to
     * @param group the group of the service
     * @param serviceName unique name for the service
     * @param numWorkers specify the number of internal worker threads to create. If <0, defaults to the number of cores.
     * @return the created {@link SPFService}
     */
    public static SPFService createService(final SPFFramework frameworkProxy,
                                           final String group,
                                           final String serviceName,
                                           final int numWorkers)
    {
        Logger.LOGGER.log(Level.FINE, "Creating new SPF Service: " + serviceName);
        long servicePtr = nativeCreateService(frameworkProxy.getFrameworkPtr(), group, serviceName, numWorkers);
        return new SPFService(servicePtr);
    }

    private static int getSizeFromEnv(final String envVar, final int def) {
        try {
            return Integer.parseInt(System.getenv(envVar));
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    private static native long nativeCreateService(long frameworkPtr,
                                                   String group,
                                                   String serviceName,
                                                   int numWorkers);
    private static native void nativeAddMethod(long servicePtr,
                                               String methodName,
                                               Function<InputPayload, OutputPayload> remoteMethod);
    private static native void nativeAddMethodWithCallback(long servicePtr,
                                                           String methodName,
                                                           BiFunction<InputPayload, SPFCallback, OutputPayload> remoteMethod,
                                                           Consumer<String> onClose);
    private static native void nativeFire(long servicePtr, String methodName, byte[] data);
    private static native void nativeRemoveCallback(long servicePtr, String methodName);
    private static native void nativeAddDiscoveryInfo(long servicePtr, String key, String value);
    private static native void nativePublish(long servicePtr, long port);
    private static native void nativeDestroy(long servicePtr);
}
