package com.mathworks.mlwidgets.explorer;

import com.mathworks.services.Prefs;

/**
 * The size, ratio and collapsed state of the file browser's split between the file list and the
 * details pane, kept in the preferences under the given name.
 */
public class ExplorerSplitPanePrefs {
    private final String fKey;

    public ExplorerSplitPanePrefs(String name) {
        fKey = "ExplorerSplitPane" + name;
    }

    public void setSize(int size) {
        Prefs.setIntegerPref(fKey + "Size", size);
    }

    public int getSize() {
        return Prefs.getIntegerPref(fKey + "Size", 0);
    }

    public void setRatio(double ratio) {
        Prefs.setStringPref(fKey + "Ratio", Double.toString(ratio));
    }

    public double getRatio() {
        String ratio = Prefs.getStringPref(fKey + "Ratio", "0");
        try {
            return Double.parseDouble(ratio);
        } catch (NumberFormatException x) {
            return 0;
        }
    }

    public void setCollapsed(boolean collapsed) {
        Prefs.setBooleanPref(fKey + "Collapsed", collapsed);
    }

    public boolean isCollapsed() {
        return Prefs.getBooleanPref(fKey + "Collapsed", false);
    }
}
