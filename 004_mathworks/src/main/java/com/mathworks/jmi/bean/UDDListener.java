package com.mathworks.jmi.bean;

/**
 * A listener for one event of an engine (UDD) object: execute runs with the object and the event
 * data when that event happens. A listener made without an object listens to nothing.
 */
public abstract class UDDListener {
    private final String fEventName;

    public UDDListener(UDDObject source, String eventName) {
        this(source, source, eventName);
    }

    public UDDListener(UDDObject source, UDDObject target, String eventName) {
        fEventName = eventName;
        if (source != null && eventName != null)
            source.addListener(this);
    }

    public UDDListener(UDDObject source, UDDObject target, String eventName, boolean enabled) {
        this(enabled ? source : null, target, eventName);
    }

    public String getEventName() {
        return fEventName;
    }

    public abstract void execute(UDDObject source, UDDObject eventData);
}
