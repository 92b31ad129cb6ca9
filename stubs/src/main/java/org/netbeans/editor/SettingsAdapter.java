package org.netbeans.editor;

import java.util.Map;

/**
 * Stands in for the editor library's SettingsAdapter: sets values and colorings of a kit class
 * (in Settings) or in a settings map an initializer fills. A coloring named N is kept under
 * N + SettingsNames.COLORING_NAME_SUFFIX, its printing form under
 * N + SettingsNames.COLORING_NAME_PRINT_SUFFIX.
 */
public final class SettingsAdapter {

    private SettingsAdapter() {
    }

    public static void setValue(Object source, Class kitClass, String settingName, Object value) {
        Settings.setValue(kitClass, settingName, value);
    }

    public static void setColoring(Object source, Class kitClass, String coloringName, Object coloring) {
        Settings.setValue(kitClass, coloringName + SettingsNames.COLORING_NAME_SUFFIX, coloring);
    }

    public static void setColoring(Object source, Class kitClass, String coloringName, Object coloring,
                                   Object printColoring) {
        setColoring(source, kitClass, coloringName, coloring);
        Settings.setValue(kitClass, coloringName + SettingsNames.COLORING_NAME_PRINT_SUFFIX, printColoring);
    }

    @SuppressWarnings("unchecked")
    public static void setColoring(Object source, Map settingsMap, String coloringName, Object coloring) {
        settingsMap.put(coloringName + SettingsNames.COLORING_NAME_SUFFIX, coloring);
    }

    @SuppressWarnings("unchecked")
    public static void setColoring(Object source, Map settingsMap, String coloringName, Object coloring,
                                   Object printColoring) {
        setColoring(source, settingsMap, coloringName, coloring);
        settingsMap.put(coloringName + SettingsNames.COLORING_NAME_PRINT_SUFFIX, printColoring);
    }
}
