/*
 * Static Swing helpers. One walks a container tree and sets the enabled state on each component.
 * One maps a JOptionPane message type to the look and feel's icon for that type. One maps a dialog
 * button kind to a localized label from a resource bundle. Both icon lookups fall back to the
 * shared 32 by 32 defaultIcon, either when the message type is unknown or when the look and feel
 * has no icon for the key.
 */
package com.mathworks.widgets.util;

import com.mathworks.util.DebugUtils;

import java.awt.Component;
import java.awt.Container;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public final class GUIUtils {

    /**
     * Shared fallback returned by getOptionPaneIcon for unknown message types and by
     * internalGetOptionPaneIcon for keys the look and feel does not define.
     */
    private static final Icon defaultIcon = new EmptyIcon(32, 32);

    /**
     * Loaded once when the class initializes; ResourceBundle.getString throws
     * MissingResourceException if one of the label keys below is absent.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle(
    "com.mathworks.mwswing.resources.RES_mwswing");

    private GUIUtils() { }

    /**
     * Sets the root first, then descends depth first, so each component in the tree is set exactly
     * once. With assertions off, a null root fails on root.setEnabled with a NullPointerException
     * instead of the assertion message.
     */
    public static void setEnabledRecursively(final Container root, final boolean enabled) {
        assert(root != null) : "Argument \"root\" must not be null.";

        root.setEnabled(enabled);

        // Recursively set enabled state on all children:
        Component[] components = root.getComponents();
        for (Component component : components) {
            if (component instanceof Container) {
                setEnabledRecursively((Container) component, enabled);
            } else {
                component.setEnabled(enabled);
            }
        }
    }
    
    public static Icon getOptionPaneIcon(final int messageType) {
        switch (messageType) {
            case JOptionPane.ERROR_MESSAGE:
                return internalGetOptionPaneIcon("OptionPane.errorIcon");
            case JOptionPane.INFORMATION_MESSAGE:
                return internalGetOptionPaneIcon("OptionPane.informationIcon");
            case JOptionPane.WARNING_MESSAGE:
                return internalGetOptionPaneIcon("OptionPane.warningIcon");
            case JOptionPane.QUESTION_MESSAGE:
                return internalGetOptionPaneIcon("OptionPane.questionIcon");
            default:
                // The warning call sits inside assert, so it runs only when assertions are
                // enabled; either way an unknown type gets defaultIcon.
                assert DebugUtils.warning("Cannot find icon for message type: " + messageType);
                return defaultIcon;
        }
    }

    public enum DialogStringType {
        YES_BUTTON, NO_BUTTON, OK_BUTTON, CANCEL_BUTTON, HELP_BUTTON, OPEN_BUTTON, SAVE_BUTTON
    }

    public static String getStandardDialogString(final DialogStringType type) {
        assert(type != null);
        
        switch (type) {
        case OK_BUTTON:
            return sRes.getString("labelOK");
        case CANCEL_BUTTON:
            return sRes.getString("labelCancel");
        case YES_BUTTON:
            return sRes.getString("dialog.MJOptionPane.Yes");
        case NO_BUTTON:
            return sRes.getString("dialog.MJOptionPane.No");
        case OPEN_BUTTON:
            return sRes.getString("filechooser.platform.open");
        case SAVE_BUTTON:
            return sRes.getString("filechooser.platform.save");
        case HELP_BUTTON:
            return sRes.getString("labelHelp");
        default:
            // Every current enum constant has a case, so this branch is reached only by a constant
            // without one, and it then yields an empty label.
            assert DebugUtils.warning("There is no standard mapping for: " + type.toString());
            return "";
        }
    }

    private static Icon internalGetOptionPaneIcon(final String key) {
        assert(key != null);

        // Read from the current UIManager defaults on each call, so a look and feel change is
        // reflected by the next lookup.
        Icon errorIcon = javax.swing.UIManager.getIcon(key);
        
        // Fall back to the default icon when the look and feel has none:
        assert DebugUtils.warning(errorIcon == null ? "Cannot find icon: " + key : null);
        return (errorIcon != null) ? errorIcon : defaultIcon;
    }
}
