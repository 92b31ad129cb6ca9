package com.mathworks.toolbox.distcomp.spf;

import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Interface for adding methods to an {@link SPFService}.
 */
public interface RemoteService
{
    /**
     * Add the given remote method, to be executed when a client calls the method
     * with the given name.
     * @param methodName name of the method.
     * @param remoteMethod called when the SPF call is executed - given an {@link InputPayload}
     * instance and returns an {@link OutputPayload} instance which will be returned to the
     * caller.
     */
    void addMethod(final String methodName, final Function<InputPayload, OutputPayload> remoteMethod);

    /**
     * Add the given remote method with callback, to be executed when a client calls the method
     * with the given name.
     * @param methodName name of the method.
     * @param remoteMethod called when the SPF call is executed - given an {@link InputPayload}
     * instance and returns an {@link OutputPayload} instance which will be returned to the
     * caller.
     * @param onClose action performed when the connection is closed - given the callback ID
     * for the client that has unsubscribed from the callback.
     */
    void addMethodWithCallback(final String methodName, final BiFunction<InputPayload, SPFCallback, OutputPayload> remoteMethod, final Consumer<String> onClose);

    /**
     * Run all SPF callbacks associated with the given callback ID - providing
     * bytes as input.
     * @param callbackID the callback identifier to locate callback to execute
     * @param data the bytes passed to the callback
     */
    void fireCallback(final String callbackID, final byte[] data);

    /**
     * Remove the SPF callback with the given ID from the list of callbacks.
     *
     * @param callbackID identifier of the callback to remove
     */
    void removeCallback(final String callbackID);

    /**
     * Add discovery information for the SPF service. Endpoints for the service can be found
     * through this discovery information from the SPF API.
     * @param key SPF discovery key
     * @param value SPF discovery value
     */
    void addDiscoveryInfo(final String key, final String value);

    /**
     * Set up and publish the SPF service at the given port.
     * @param port port to bind on
     */
    void publish(final long port);

    /**
     * End the connection for the associated {@link SPFService}.
     */
    void destroy();
}
