package com.mathworks.widgets;

import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.Prefs;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Class to positioning windows and storing/loading their last position.
 */
public class WindowPositionUtils {
    /**
     * Every stored key carries this prefix, e.g. "editor" is stored as "window.editor".
     */
    private static final String WINDOW_PREFIX = "window.";

    private WindowPositionUtils() {
        // Utility class - not constructable.
    }

    public static void positionWindow(final Window window, final String windowPrefKey) {
        positionWindow(window, windowPrefKey, null, null);
    }

    public static void positionWindow(final Window window, final String windowPrefKey, final Rectangle default_position) {
        positionWindow(window, windowPrefKey, null, default_position);
    }

    /**
     * Helper to position new windows or reposition and resize a window if it has been shown before.
     *
     * @param window    The window to position.
     * @param windowPrefKey  The key used to look up the last position.
     * @param parent    The component to position the window relative to. NULL if should be positioned in center of screen.
     */
    public static void positionWindow(final Window window, final String windowPrefKey, final Component parent) {
        positionWindow(window, windowPrefKey, parent, null);
    }

    public static void positionWindow(final Window window, final String windowPrefKey, final Component parent, final Rectangle default_position) {
        // Rejected before any preference is read or written.
        if (windowPrefKey == null) {
            throw new IllegalArgumentException("Window preference key must not be null");
        }
        final String fullKey = WINDOW_PREFIX + windowPrefKey;
        final Rectangle position =
                Prefs.getRectanglePref(fullKey, default_position);
        // A stored rectangle sets size and location directly, without packing.
        if (position != null) {
            // Update the location and size of the window to its last "as you remember it" state.
            window.setSize(position.getSize());
            window.setLocation(position.getLocation());
            // Keeps the title bar reachable after restoring a saved location.
            WindowUtils.ensureTitleOnScreen(window);
        } else {
            // Without a usable default position, size the window to its preferred size.
            if (default_position == null ||
                default_position.getHeight() <= 0 ||
                default_position.getWidth() <= 0) {
                window.pack();
            }

            // Position to center of parent, if not NULL. Otherwise, center of system win environment.
            window.setLocationRelativeTo(parent);
        }
        // Each call adds another listener, so positioning one window twice saves its bounds twice
        // on close.
        attachWindowPositionListener(window, fullKey);
    }

    private static void attachWindowPositionListener(final Window window, final String fullKey) {
        window.addWindowListener(new WindowAdapter() {
            // windowClosed fires after dispose, not when the window is merely hidden.
            public void windowClosed(final WindowEvent e) {
                saveWindowPosition(window, fullKey);
                // Removes itself so this registration saves only once.
                window.removeWindowListener(this);
            }
        });
    }

    private static void saveWindowPosition(final Window window, final String fullKey) {
        // Save window position in the preferences.
        if (window.getWidth() > 0 && window.getHeight() > 0) {
            // Zero-width or zero-height bounds are never stored, so they cannot be restored later.
            Prefs.setRectanglePref(fullKey,
                    new Rectangle(window.getX(),
                            window.getY(),
                            window.getWidth(),
                            window.getHeight()));
        }
    }
}
