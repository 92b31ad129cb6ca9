package com.mathworks.toolbox.coder.fixedpoint.config;

import java.util.EventObject;

/**
 * Event used to notify others of changes in the lifecycle of a bound object.
 */
public final class BoundLifecycleEvent
    extends EventObject
{
    /**
     * DISPOSED is the only possible type, matching the single boundObjectDisposed callback in
     * BoundLifecycleEventListener.
     */
    private final EventType fEventType;

    /**
     * Creates a new instance.
     * 
     * @param source Event source.
     * @param type Event type.
     */
    public BoundLifecycleEvent(Object source, EventType type)
    {
        super(source);
        fEventType = type;
    }

    /**
     * The event type.
     * 
     * @return The type.
     */
    public EventType getEventType()
    {
        return fEventType;
    }

    /**
     * Type of the bound lifecycle event.
     */
    public enum EventType
    {
        /**
         * This event type indicates that the bound object has been disposed.
         */
        DISPOSED;
    }
}
