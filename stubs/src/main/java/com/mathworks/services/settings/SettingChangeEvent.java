package com.mathworks.services.settings;

/*
 * Stand-in for the host's settings service (com.mathworks.services.settings, in no part): a tree of
 * named settings held in memory for the session. Called members only.
 */
public class SettingChangeEvent extends java.util.EventObject {
    private final SettingPath fParent;
    private final String fChildName;

    SettingChangeEvent(Object source, SettingPath parent, String childName) {
        super(source);
        fParent = parent;
        fChildName = childName;
    }

    /** The node that holds the added, removed or changed node or setting. */
    public SettingPath getParent() {
        return fParent;
    }

    /** The name of the added, removed or changed node or setting. */
    public String getChildName() {
        return fChildName;
    }
}
