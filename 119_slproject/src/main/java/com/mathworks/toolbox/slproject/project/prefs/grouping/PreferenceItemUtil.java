/*
 * Derives a preference item's identifier, which is simply its name.
 */
package com.mathworks.toolbox.slproject.project.prefs.grouping;

public class PreferenceItemUtil {
    public static String getID(PreferenceItem<?> item) {
        return item.getName();
    }
}
