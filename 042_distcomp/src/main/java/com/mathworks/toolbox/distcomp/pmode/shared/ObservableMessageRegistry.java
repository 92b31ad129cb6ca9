package com.mathworks.toolbox.distcomp.pmode.shared;

import java.util.Collection;

/**
 * Defines methods used to register Observers to ReturnMessages relating to ObservableMessages.
 */
public interface ObservableMessageRegistry {

    /**
     * Registers the specified messageObserver to observe the completion of ReturnMessages relating to the messageToObserve
     * from the sourceWorker.
     */
    public void addReturnMessageObserver(ObservableMessage messageToObserve,
                                         Collection<Instance> sourceWorkers,
                                         MessageObserver messageObserver);

    /**
     * Gets the dispatcher this registry is monitoring.
     */
    public Dispatcher<ReturnMessage> getDispatcher();

    /**
     * What destroy releases, and whether the registry may be used afterwards, is up to each
     * implementation.
     */
    public void destroy();

}
