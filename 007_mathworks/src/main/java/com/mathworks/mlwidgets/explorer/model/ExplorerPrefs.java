package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingException;
import com.mathworks.services.settings.SettingPath;

/** The file views' settings (matlab.desktop.currentfolder). */
public final class ExplorerPrefs {
    /** Whether files that are not on the search path are shown dimmed. */
    public static final Setting<Boolean> PathAffordanceEnabled = setting(Boolean.class, "PathAffordanceEnabled");
    /** The folders last visited, newest first, as the address bar offers them. */
    public static final Setting<String[]> History = setting(String[].class, "History");
    public static final Setting<Integer> HistorySize = setting(Integer.class, "HistorySize");

    /** The table layout of the folder view and of the search results, as the serializer keeps it. */
    public static final Setting<String> LastFolderGroupColumn = setting(String.class, "LastFolderGroupColumn");
    public static final Setting<String> LastFolderGroupMode = setting(String.class, "LastFolderGroupMode");
    public static final Setting<String> LastFolderSortColumn = setting(String.class, "LastFolderSortColumn");
    public static final Setting<Boolean> LastFolderSortDescending = setting(Boolean.class, "LastFolderSortDescending");
    public static final Setting<String[]> LastFolderVisibleColumns = setting(String[].class, "LastFolderVisibleColumns");
    public static final Setting<String[]> LastFolderColumnOrder = setting(String[].class, "LastFolderColumnOrder");
    public static final Setting<String[]> LastFolderColumnSizes = setting(String[].class, "LastFolderColumnSizes");
    public static final Setting<String[]> LastFolderOpenGroups = setting(String[].class, "LastFolderOpenGroups");
    public static final Setting<String[]> LastFolderClosedGroups = setting(String[].class, "LastFolderClosedGroups");
    public static final Setting<String> LastSearchGroupColumn = setting(String.class, "LastSearchGroupColumn");
    public static final Setting<String> LastSearchGroupMode = setting(String.class, "LastSearchGroupMode");
    public static final Setting<String> LastSearchSortColumn = setting(String.class, "LastSearchSortColumn");
    public static final Setting<Boolean> LastSearchSortDescending = setting(Boolean.class, "LastSearchSortDescending");
    public static final Setting<String[]> LastSearchVisibleColumns = setting(String[].class, "LastSearchVisibleColumns");
    public static final Setting<String[]> LastSearchColumnOrder = setting(String[].class, "LastSearchColumnOrder");
    public static final Setting<String[]> LastSearchColumnSizes = setting(String[].class, "LastSearchColumnSizes");
    public static final Setting<String[]> LastSearchOpenGroups = setting(String[].class, "LastSearchOpenGroups");
    public static final Setting<String[]> LastSearchClosedGroups = setting(String[].class, "LastSearchClosedGroups");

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
