package com.mathworks.jmi.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Java side of an engine (UDD) object: its named property values and its place in a tree of
 * objects. Adding a child tells the listeners of "ObjectChildAdded" on this object, with an event
 * object whose "Child" property is the new child.
 */
public class UDDObject implements TreeObject {
    private final Map<String, Object> fProperties = new LinkedHashMap<String, Object>();
    private final List<UDDObject> fChildren = new ArrayList<UDDObject>();
    private final List<UDDListener> fListeners = new ArrayList<UDDListener>();
    private UDDObject fParent;

    public UDDObject() {
    }

    public UDDObject(Map<String, ?> properties) {
        fProperties.putAll(properties);
    }

    public synchronized Object getPropertyValue(String name) {
        return fProperties.get(name);
    }

    public synchronized void setPropertyValue(String name, Object value) {
        fProperties.put(name, value);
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

    /** Adds child as this object's last child and tells the "ObjectChildAdded" listeners. */
    public void connect(UDDObject child) {
        synchronized (this) {
            child.fParent = this;
            fChildren.add(child);
        }
        UDDObject event = new UDDObject();
        event.setPropertyValue("Type", "ObjectChildAdded");
        event.setPropertyValue("Child", child);
        fire("ObjectChildAdded", event);
    }

    synchronized void addListener(UDDListener listener) {
        fListeners.add(listener);
    }

    private void fire(String eventName, UDDObject eventData) {
        List<UDDListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<UDDListener>(fListeners);
        }
        for (UDDListener l : listeners)
            if (eventName.equals(l.getEventName()))
                l.execute(this, eventData);
    }
}
