package com.mathworks.services;

import java.util.EventObject;

/** A change of an {@link ObjectRegistry}: its source is the registry. */
public class ObjectRegistryEvent extends EventObject
{
    public ObjectRegistryEvent(ObjectRegistry source)
    {
        super(source);
    }
}
