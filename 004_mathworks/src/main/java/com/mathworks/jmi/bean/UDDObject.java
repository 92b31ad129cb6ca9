package com.mathworks.jmi.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object of the engine's object system (a figure, axes, line...) as Java sees it: its named
 * properties, and the listeners that hear its events. Setting a property tells the listeners of
 * that property's "PropertyPostSet" event. A property is itself an object, whose Name is the
 * property's name (findProperty).
 */
public class UDDObject {
    private final Map<String, Object> fProperties = new LinkedHashMap<String, Object>();
    private final Map<String, UDDObject> fPropertyObjects = new LinkedHashMap<String, UDDObject>();
    private final List<UDDListener> fListeners = new ArrayList<UDDListener>();

    /** The value of the named property; null if the object has no such property. */
    public synchronized Object getPropertyValue(String name) {
        return fProperties.get(name);
    }

    /** Sets the named property (adding it if new), then tells its PropertyPostSet listeners. */
    public void setPropertyValue(String name, Object value) {
        UDDObject property;
        synchronized (this) {
            fProperties.put(name, value);
            property = findProperty(name);
        }
        send("PropertyPostSet", property, property);
    }

    /** The property object of the named property, or null if the object has no such property. */
    public synchronized UDDObject findProperty(String name) {
        if (!fProperties.containsKey(name))
            return null;
        UDDObject property = fPropertyObjects.get(name);
        if (property == null) {
            property = new UDDObject();
            property.fProperties.put("Name", name);
            fPropertyObjects.put(name, property);
        }
        return property;
    }

    /** An object stays valid while Java holds it; the engine's delete is not modelled. */
    public boolean isValid() {
        return true;
    }

    /**
     * Tells the enabled listeners of the event (and, for a property event, of that property) that
     * it happened: each gets this object and the event's data.
     */
    public void send(String event, UDDObject property, UDDObject eventData) {
        List<UDDListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<UDDListener>(fListeners);
        }
        for (UDDListener l : listeners) {
            if (l.isEnabled() && event.equals(l.getEventName())
                    && (l.getProperty() == null || l.getProperty() == l.getSource() || l.getProperty() == property))
                l.execute(this, eventData);
        }
    }

    /** Java lets go of the object: its listeners hear no more of it. */
    public synchronized void dispose() {
        fListeners.clear();
    }

    synchronized void addListener(UDDListener listener) {
        fListeners.add(listener);
    }

    synchronized void removeListener(UDDListener listener) {
        fListeners.remove(listener);
    }
}
