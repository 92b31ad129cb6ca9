package com.mathworks.peermodel;

import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.events.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Stand-in for the host's peer model library (com.mathworks.peermodel, in no part): a node of a
 * tree of typed nodes with properties that the host mirrors to a web view. Here the tree lives in
 * this process only; a change of a property tells the node's "propertySet" and "propertyUnset"
 * observers, with this side (null) as the originator. Called members only.
 */
public final class PeerNode {
    private final String fType;
    private final PeerNode fParent;
    private final Map<String, Object> fProperties = new LinkedHashMap<String, Object>();
    private final List<PeerNode> fChildren = new CopyOnWriteArrayList<PeerNode>();
    private final Map<String, List<Observer>> fObservers = new HashMap<String, List<Observer>>();

    PeerNode(String type, PeerNode parent, Map<String, Object> properties) {
        fType = type;
        fParent = parent;
        fProperties.putAll(properties);
    }

    public String getType() {
        return fType;
    }

    public Object getProperty(String name) {
        return fProperties.get(name);
    }

    public PeerNode addChild(String type) {
        return addChild(type, new HashMap<String, Object>());
    }

    public PeerNode addChild(String type, Map<String, Object> properties) {
        PeerNode child = new PeerNode(type, this, properties);
        fChildren.add(child);
        return child;
    }

    public List<PeerNode> getChildren() {
        return new ArrayList<PeerNode>(fChildren);
    }

    public void setProperty(String name, Object value) {
        Object old = fProperties.put(name, value);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("key", name);
        data.put("oldValue", old);
        data.put("newValue", value);
        fire("propertySet", data);
    }

    public void setProperties(Map<String, Object> properties) {
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            setProperty(entry.getKey(), entry.getValue());
        }
    }

    public void unsetProperty(String name) {
        Object old = fProperties.remove(name);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("key", name);
        data.put("oldValue", old);
        fire("propertyUnset", data);
    }

    public void addEventListener(String type, Observer observer) {
        synchronized (fObservers) {
            List<Observer> list = fObservers.get(type);
            if (list == null) {
                list = new CopyOnWriteArrayList<Observer>();
                fObservers.put(type, list);
            }
            list.add(observer);
        }
    }

    /** Removes the node and its children from the tree. */
    public void destroy() {
        for (PeerNode child : fChildren) {
            child.destroy();
        }
        if (fParent != null) {
            fParent.fChildren.remove(this);
        }
        synchronized (fObservers) {
            fObservers.clear();
        }
    }

    private void fire(String type, Map<String, Object> data) {
        List<Observer> list;
        synchronized (fObservers) {
            list = fObservers.get(type);
        }
        if (list != null) {
            Event event = new Event(type, data, null);
            for (Observer observer : list) {
                observer.handle(event);
            }
        }
    }
}
