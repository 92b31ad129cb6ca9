package com.mathworks.beans;

/**
 * Told by a ServiceRegistry when a service it asked for is registered or unregistered.
 */
public interface ServiceClient
{
    void serviceRegistered(ServiceRegistry registry, String serviceName, Object service);

    void serviceUnregistered(ServiceRegistry registry, String serviceName, Object service);
}
