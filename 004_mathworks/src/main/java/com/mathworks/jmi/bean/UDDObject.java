package com.mathworks.jmi.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object of the engine's object system (a figure, axes, line...) as Java sees it: its named
 * properties, and the listeners that hear its events. Setting a property tells the listeners of
 * that property's "PropertyPostSet" event. A property is itself an object, whose Name is the
 * property's name (findProperty). The objects stand in a tree: adding a child tells the listeners
 * of "ObjectChildAdded" on this object, with an event object whose "Child" property is the child.
 */
public class UDDObject implements TreeObject {
    private final Map<String, Object> fProperties = new LinkedHashMap<String, Object>();
    private final Map<String, UDDObject> fPropertyObjects = new LinkedHashMap<String, UDDObject>();
    private final List<UDDListener> fListeners = new ArrayList<UDDListener>();
    private final List<UDDObject> fChildren = new ArrayList<UDDObject>();
    private UDDObject fParent;

    public UDDObject() {
    }

    public UDDObject(Map<String, ?> properties) {
        fProperties.putAll(properties);
    }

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

    public synchronized TreeObject firstDown() {
        return fChildren.isEmpty() ? null : fChildren.get(0);
    }

    public TreeObject right() {
        UDDObject parent = fParent;
        if (parent == null)
            return null;
        synchronized (parent) {
            int i = parent.fChildren.indexOf(this);
            return i + 1 < parent.fChildren.size() ? parent.fChildren.get(i + 1) : null;
        }
    }

    /** The object above this one in the tree the browser shows, or null for a root. */
    public synchronized UDDObject browseableParent() {
        return fParent;
    }

    public synchronized boolean browseableHasChildren() {
        return !fChildren.isEmpty();
    }

    /** An engine object reads as its type (its Type property), as the engine names it. */
    @Override
    public String toString() {
        Object type = getPropertyValue("Type");
        return type != null ? type.toString() : super.toString();
    }

    /** Adds child as this object's last child and tells the "ObjectChildAdded" listeners. */
    public void connect(UDDObject child) {
        synchronized (this) {
            child.fParent = this;
            fChildren.add(child);
        }
        UDDObject event = new UDDObject();
        event.setPropertyValue("Type", "ObjectChildAdded");
        event.setPropertyValue("Child", child);
        send("ObjectChildAdded", null, event);
    }

    /** Java lets go of the object: its listeners hear no more of it. */
    public synchronized void dispose() {
        fListeners.clear();
    }

    public void releaseReference() { dispose(); }

    synchronized void addListener(UDDListener listener) {
        fListeners.add(listener);
    }

    synchronized void removeListener(UDDListener listener) {
        fListeners.remove(listener);
    }
}
