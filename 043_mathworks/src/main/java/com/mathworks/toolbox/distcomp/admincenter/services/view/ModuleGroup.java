/*
 * Holds a set of module panes and reports the widest preferred shortcut width among them, so the
 * panes in a group can line up on one width. Adding a pane also sets the pane's group to this
 * group, and removing it sets the pane's group back to null.
 */
package com.mathworks.toolbox.distcomp.admincenter.services.view;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@code ModuleGroup} is a group of {@link ModulePane}s. This is used to
 * share collections of UI properties such as the width of shortcut panels.
 */
public class ModuleGroup {

    //==============================================================================================
    private final List<ModulePane> fModules = new ArrayList<ModulePane>();

    //==============================================================================================
    public ModuleGroup() {
    }

    //==============================================================================================
    public void addModule(ModulePane module) {
        // The list does not reject duplicates: adding the same pane twice stores it twice.
        fModules.add(module);
        module.setGroup(this);
    }

    //==============================================================================================
    public void removeModule(ModulePane module) {
        fModules.remove(module);
        // The pane's group is cleared even if the pane was never in this group.
        module.setGroup(null);
    }

    //==============================================================================================
    public int getPreferredShortcutPanelWidth() {
        // Starts at 0, so an empty group reports a width of 0. Example: panes preferring 80 and
        // 120 give 120.
        int maxWidth = 0;
        for (ModulePane module : fModules) {
            maxWidth = Math.max(maxWidth, module.getPreferredShortcutWidth());
        }
        return maxWidth;
    }
}
