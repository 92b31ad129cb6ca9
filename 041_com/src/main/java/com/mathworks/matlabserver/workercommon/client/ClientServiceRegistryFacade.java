/*
 * Gives typed access to four services, sparing callers the string lookup and cast; each returned
 * type declares its own SERVICE_ID.
 */
package com.mathworks.matlabserver.workercommon.client;

import com.mathworks.matlabserver.internalservices.workersecurity.UserManager;
import com.mathworks.matlabserver.workercommon.client.services.ClientBrowserService;
import com.mathworks.matlabserver.workercommon.client.services.ClientCommandWindowService;
import com.mathworks.matlabserver.workercommon.client.services.ClientEditorService;

public interface ClientServiceRegistryFacade {
    ClientBrowserService getBrowserService();

    UserManager getUserManager();

    ClientEditorService getEditorService();

    ClientCommandWindowService getCommandWindowService();
}
