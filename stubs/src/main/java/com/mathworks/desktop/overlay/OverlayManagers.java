package com.mathworks.desktop.overlay;

import com.mathworks.desktop.overlay.impl.DefaultOverlayManager;
import java.awt.Component;
import java.awt.Window;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/*
 * Stand-in for the host desktop framework's overlay library (com.mathworks.desktop.overlay), not
 * served by any registry: popups shown in the layered pane of a window, placed by constraints and
 * dismissed by a click elsewhere.
 */
public final class OverlayManagers {
    private static final Map<JRootPane, OverlayManager> sManagers = new WeakHashMap<>();

    private OverlayManagers() {
    }

    /** The manager of the root pane the component is in, or null when it is in none. */
    public static synchronized OverlayManager get(Component component) {
        Window window = SwingUtilities.getWindowAncestor(component);
        if (window instanceof DefaultOverlayManager.ForeignOverlayWindow && window.getOwner() != null) {
            // An overlay shown in a window of its own belongs to the manager of the window it is over.
            return get(window.getOwner());
        }
        JRootPane rootPane = component instanceof JRootPane ? (JRootPane) component : SwingUtilities.getRootPane(component);
        if (rootPane == null) {
            return null;
        }
        return sManagers.computeIfAbsent(rootPane, DefaultOverlayManager::new);
    }

    public static Window getRootWindow(Component component) {
        return component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
    }
}
