package com.mathworks.services.settings;

/*
 * Stand-in for the host's settings service (com.mathworks.services.settings, in no part): a tree of
 * named settings held in memory for the session. Called members only.
 */
public interface SettingListener {
    void settingChanged(SettingChangeEvent event);

    default void settingAdded(SettingChangeEvent event) {
    }

    default void settingRemoved(SettingChangeEvent event) {
    }
}
