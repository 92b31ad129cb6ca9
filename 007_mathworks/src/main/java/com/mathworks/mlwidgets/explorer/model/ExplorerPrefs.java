package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;

/** The file views' settings (matlab.desktop.currentfolder). */
public final class ExplorerPrefs {
    /** Whether files that are not on the search path are shown dimmed. */
    public static final Setting<Boolean> PathAffordanceEnabled = setting(Boolean.class, "PathAffordanceEnabled");

    private ExplorerPrefs() {
    }

    private static <T> Setting<T> setting(Class<T> type, String name) {
        try {
            return new Setting<T>(new SettingPath(new String[]{"matlab", "desktop", "currentfolder"}), type, name);
        } catch (SettingException x) {
            throw new IllegalStateException(x);
        }
    }
}
