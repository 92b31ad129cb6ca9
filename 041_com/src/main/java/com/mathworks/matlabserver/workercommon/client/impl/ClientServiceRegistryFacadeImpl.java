/*
 * Implements the facade by fetching each service from the factory's current registry on every
 * call, with no caching. A registry replacement or re-registration therefore takes effect at once.
 */
package com.mathworks.matlabserver.workercommon.client.impl;

import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFacade;
import com.mathworks.matlabserver.workercommon.client.ClientServiceRegistryFactory;
import com.mathworks.matlabserver.workercommon.client.services.ClientBrowserService;
import com.mathworks.matlabserver.workercommon.client.services.ClientCommandWindowService;
import com.mathworks.matlabserver.workercommon.client.services.ClientEditorService;

public class ClientServiceRegistryFacadeImpl implements ClientServiceRegistryFacade {
    @Override
    public ClientBrowserService getBrowserService() {
        // With the default registry, an id that was never registered yields null; an object of the
        // wrong type registered under this id makes the cast throw ClassCastException.
        return (ClientBrowserService) ClientServiceRegistryFactory.getClientServiceRegistry().getService(ClientBrowserService.SERVICE_ID);
    }

    @Override
    public UserManager getUserManager() {
        // Unlike the other three, this key is the interface's class name rather than a literal
        // string, so registration must use UserManager.SERVICE_ID.
        return (UserManager) ClientServiceRegistryFactory.getClientServiceRegistry().getService(UserManager.SERVICE_ID);
    }

    @Override
    public ClientEditorService getEditorService() {
        return (ClientEditorService) ClientServiceRegistryFactory.getClientServiceRegistry().getService(ClientEditorService.SERVICE_ID);
    }

    @Override
    public ClientCommandWindowService getCommandWindowService() {
        return (ClientCommandWindowService) ClientServiceRegistryFactory.getClientServiceRegistry().getService(ClientCommandWindowService.SERVICE_ID);
    }
}
