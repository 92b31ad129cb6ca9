package com.mathworks.peermodel.events;

import java.util.Map;

/*
 * Stand-in for the host's peer model library (com.mathworks.peermodel, in no part): an event of
 * a peer node, its data and who caused it (null for this side). Called members only.
 */
public final class Event {
    private final String fType;
    private final Map<String, Object> fData;
    private final Object fOriginator;

    public Event(String type, Map<String, Object> data, Object originator) {
        fType = type;
        fData = data;
        fOriginator = originator;
    }

    public String getType() {
        return fType;
    }

    public Map<String, Object> getData() {
        return fData;
    }

    public Object getOriginator() {
        return fOriginator;
    }
}
