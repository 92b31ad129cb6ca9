package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/* Stand-in for the host's source-control link library (not in any part): an interactor that tells its listeners when it connects or disconnects. */
public class EventBroadcastingCMInteractor implements InternalCMInteractor {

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

    @Override
    public boolean isReady() {
        return fInteractor.isReady();
    }

    @Override
    public String getShortSystemName() {
        return fInteractor.getShortSystemName();
    }

    @Override
    public String getSystemName() {
        return fInteractor.getSystemName();
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory widgetFactory) {
        fInteractor.buildCustomActions(widgetFactory);
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        fInteractor.connect();
        fire();
    }

    @Override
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
