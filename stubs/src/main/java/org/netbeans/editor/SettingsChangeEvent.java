package org.netbeans.editor;

import java.beans.PropertyChangeEvent;

/**
 * Stands in for the early NetBeans editor library's SettingsChangeEvent: a change of one setting of
 * one kit class (both null when everything may have changed).
 */
public class SettingsChangeEvent extends PropertyChangeEvent {
    private final Class kitClass;

    public SettingsChangeEvent(Object source, Class kitClass, String settingName, Object oldValue, Object newValue) {
        super(source, settingName, oldValue, newValue);
        this.kitClass = kitClass;
    }

    public Class getKitClass() {
        return kitClass;
    }

    public String getSettingName() {
        return getPropertyName();
    }
}
