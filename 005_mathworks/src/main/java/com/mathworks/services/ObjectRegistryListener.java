package com.mathworks.services;

import java.util.EventListener;

/** Told of the changes of an {@link ObjectRegistry}. */
public interface ObjectRegistryListener extends EventListener
{
    void objectRegistered(ObjectRegistryEvent event);

    void objectUnregistered(ObjectRegistryEvent event);

    void objectChanged(ObjectRegistryEvent event);

    void objectMoved(ObjectRegistryEvent event);

    void transactionStarted(ObjectRegistryEvent event);

    void transactionEnded(ObjectRegistryEvent event);
}
