/*
 * Keeps registered services in a ConcurrentHashMap so that registration and lookup can run from
 * several threads.
 */
package com.mathworks.matlabserver.workercommon.client.impl;

import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClientServiceRegistryImpl implements ClientServiceRegistry {
    private Map<String, Object> services;

    public ClientServiceRegistryImpl() {
        this.services = new ConcurrentHashMap<>();
    }

    public void registerService(String id, Object clientService) {
        // A second registration with the same id replaces the first; a null id or null service
        // makes ConcurrentHashMap throw NullPointerException.
        services.put(id, clientService);
    }

    public Object getService(String id) {
        return services.get(id);
    }

    public boolean hasService(String id) {
        return services.containsKey(id);
    }

    public Iterable<?> getAllServices() {
        // Returns a live view of the map's values, not a snapshot.
        return services.values();
    }
}
