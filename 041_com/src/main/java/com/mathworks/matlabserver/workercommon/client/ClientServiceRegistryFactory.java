/*
 * Holds process-wide single instances of the service registry and its facade. Each getter creates
 * the default implementation lazily on first request, and the setters let callers swap in their
 * own.
 */
package com.mathworks.matlabserver.workercommon.client;

import com.mathworks.matlabserver.workercommon.client.impl.ClientServiceRegistryFacadeImpl;
import com.mathworks.matlabserver.workercommon.client.impl.ClientServiceRegistryImpl;

public class ClientServiceRegistryFactory {
    private static ClientServiceRegistry clientServiceRegistry;
    private static ClientServiceRegistryFacade clientServiceRegistryFacade;

    /**
     * Synchronized so that concurrent first calls create one registry, not several; after
     * setClientServiceRegistry(null), the next call builds a fresh, empty one.
     */
    public static synchronized ClientServiceRegistry getClientServiceRegistry() {
        if (clientServiceRegistry == null) {
            clientServiceRegistry = new ClientServiceRegistryImpl();
        }
        return clientServiceRegistry;
    }

    /**
     * Replacing the registry hides every service registered in the old one from later lookups,
     * including those made through the facade.
     */
    public static synchronized void setClientServiceRegistry(ClientServiceRegistry clientServiceRegistry) {
        ClientServiceRegistryFactory.clientServiceRegistry = clientServiceRegistry;
    }

    public static synchronized ClientServiceRegistryFacade getClientServiceRegistryFacade() {
        if (clientServiceRegistryFacade == null) {
            clientServiceRegistryFacade = new ClientServiceRegistryFacadeImpl();
        }
        return clientServiceRegistryFacade;
    }

    public static synchronized void setClientServiceRegistryFacade(ClientServiceRegistryFacade clientServiceRegistryFacade) {
        ClientServiceRegistryFactory.clientServiceRegistryFacade = clientServiceRegistryFacade;
    }
}
