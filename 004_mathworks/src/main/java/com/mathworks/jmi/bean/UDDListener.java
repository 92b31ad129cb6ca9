package com.mathworks.jmi.bean;

/**
 * Listens on one event of an engine object (UDDObject), for a property event on one property:
 * execute gets the object and the event's data. It listens from construction until dispose;
 * setEnabled turns it off and on in between.
 */
public abstract class UDDListener {
    private UDDObject fSource;
    private final UDDObject fProperty;
    private final String fEventName;
    private final boolean fFlag;
    private volatile boolean fEnabled = true;

    /**
     * @param source the object listened on
     * @param property the property a property event is about (the source itself for object events)
     * @param eventName the event, e.g. "PropertyPostSet" or "ObjectChildAdded"
     * @param flag the engine's delivery flag, kept as given
     */
    public UDDListener(UDDObject source, UDDObject property, String eventName, boolean flag) {
        fSource = source;
        fProperty = property;
        fEventName = eventName;
        fFlag = flag;
        if (source != null)
            source.addListener(this);
    }

    public UDDListener(UDDObject source, String eventName) {
        this(source, source, eventName);
    }

    public UDDListener(UDDObject source, UDDObject property, String eventName) {
        this(source, property, eventName, true);
    }

    /** Listens for the event on the object's properties (the inspector's property listener). */
    public UDDListener(UDDObject source, UDDObject[] properties, String eventName) {
        this(source, (UDDObject) null, eventName);
    }

    public abstract void execute(UDDObject source, UDDObject eventData);

    public void setEnabled(boolean on) {
        fEnabled = on;
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    UDDObject getSource() {
        return fSource;
    }

    UDDObject getProperty() {
        return fProperty;
    }

    public String getEventName() {
        return fEventName;
    }

    /** Stops listening for good. */
    public void dispose() {
        if (fSource != null) {
            fSource.removeListener(this);
            fSource = null;
        }
    }
}
