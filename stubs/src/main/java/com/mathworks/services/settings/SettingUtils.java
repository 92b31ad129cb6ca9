package com.mathworks.services.settings;

/*
 * Stand-in for the host's settings service (com.mathworks.services.settings, in no part): a tree of
 * named settings held in memory for the session. Called members only.
 */
public final class SettingUtils {
    private SettingUtils() {
    }

    /** The path of the named nodes below the root. */
    public static SettingPath getSettingPath(String... names) throws SettingNotFoundException {
        return new SettingPath(names);
    }

    /** The setting of that name and type under the path. */
    public static <T> Setting<T> getSetting(SettingPath path, Class<T> type, String name) throws SettingNotFoundException {
        return new Setting<>(path, type, name);
    }
}
