package org.netbeans.editor;

import java.util.EventListener;

/** Stands in for the early NetBeans editor library's SettingsChangeListener. */
public interface SettingsChangeListener extends EventListener {
    void settingsChange(SettingsChangeEvent evt);
}
