/*
 * Switches multi-select on or off in the overlay manager of the component that fired an action
 * event.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip;

import com.mathworks.desktop.overlay.OverlayManager;
import com.mathworks.desktop.overlay.OverlayManagers;

import java.awt.Component;
import java.awt.event.ActionEvent;

public class ToolStripUtils {
    private ToolStripUtils() {
    }

    public static void setMultiSelectEnabled(final ActionEvent event,
                                             final boolean multiSelectEnabled) {
        final Object source = event.getSource();

        // The event source may not be a Component, or it may have no overlay manager. In either
        // case the call does nothing.
        if (source instanceof Component) {
            final Component component = (Component) source;

            final OverlayManager manager = OverlayManagers.get(component);

            if (manager != null) {
                manager.setAllowMultiSelect(component, multiSelectEnabled);
            }
        }
    }
}
