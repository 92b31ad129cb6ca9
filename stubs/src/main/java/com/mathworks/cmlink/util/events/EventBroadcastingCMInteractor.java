package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the host's source-control link library (not in any part): an interactor that tells its listeners when it connects or disconnects. */
public class EventBroadcastingCMInteractor {

    private final InternalCMInteractor fInteractor;
    private final Collection<Runnable> fListeners = new CopyOnWriteArrayList<>();

    public EventBroadcastingCMInteractor(InternalCMInteractor interactor) {
        fInteractor = interactor;
    }

    public void addListener(Runnable listener) {
        fListeners.add(listener);
    }

    public void removeAllListeners() {
        fListeners.clear();
    }

    public boolean isReady() {
        return fInteractor.isReady();
    }

    public void connect() throws ConfigurationManagementException {
        fInteractor.connect();
        fire();
    }

    public void disconnect() throws ConfigurationManagementException {
        fInteractor.disconnect();
        fire();
    }

    private void fire() {
        for (Runnable listener : fListeners) {
            listener.run();
        }
    }
}
