/*
 * Stores client-side service objects under string ids so other code can register and look them up.
 */
package com.mathworks.matlabserver.workercommon.client;

public interface ClientServiceRegistry {
    void registerService(String serviceId, Object service);

    Object getService(String serviceId);

    boolean hasService(String serviceId);

    Iterable<?> getAllServices();
}
