/*
 * Stand-in for the host engine's named-value event (com.mathworks.mvm.eventmgr.MvmDynamicEvent): an event with
 * tags and values by name.
 */
package com.mathworks.mvm.eventmgr;

import java.util.HashMap;
import java.util.Map;

public class MvmDynamicEvent extends MvmEvent {
    private final String[] fTags;
    private final Map<String, Object> fValues;

    public MvmDynamicEvent(String[] tags, Map<String, Object> values) {
        fTags = tags.clone();
        fValues = new HashMap<String, Object>(values);
    }

    public Object getValue(String name) {
        return fValues.get(name);
    }

    public String[] getTags() {
        return fTags.clone();
    }
}
