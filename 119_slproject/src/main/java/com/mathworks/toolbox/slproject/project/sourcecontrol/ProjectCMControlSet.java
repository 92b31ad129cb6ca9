/*
 * Manages the connection of a CM interactor for a project, wrapping it so its events are broadcast
 * and pairing it with the project-level services object. start connects only when the interactor
 * reports it is not ready, and stop disconnects. Both turn a ConfigurationManagementException into
 * a CoreProjectException.
 */
package com.mathworks.toolbox.slproject.project.sourcecontrol;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.events.EventBroadcastingCMInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public class ProjectCMControlSet {

    private EventBroadcastingCMInteractor fCMInteractor;
    private final ProjectCMInteractor fProjectCMInteractor;


    public ProjectCMControlSet(final InternalCMInteractor cmInteractor, final ProjectCMInteractor projectCMInteractor) {
        fCMInteractor = new EventBroadcastingCMInteractor(cmInteractor);
        fProjectCMInteractor = projectCMInteractor;
    }

    /**
     * Only drops the wrapper's listeners and does not disconnect, so stop is the call that ends
     * the connection.
     */
    public void dispose() {
        fCMInteractor.removeAllListeners();
    }

    public void stop() throws ProjectException {
        try {
            fCMInteractor.disconnect();
        } catch (ConfigurationManagementException e) {
            throw new CoreProjectException(e);
        }
    }

    public void start() throws ProjectException {
        try {
            // Checking isReady first lets start be called again without reconnecting.
            if (!fCMInteractor.isReady()) {
                fCMInteractor.connect();
            }
        } catch (ConfigurationManagementException e) {
            throw new CoreProjectException(e);
        }
    }

    public EventBroadcastingCMInteractor getCMInteractor() {
        return fCMInteractor;
    }

    public ProjectCMInteractor getProjectCMInteractor() {
        return fProjectCMInteractor;
    }

}
