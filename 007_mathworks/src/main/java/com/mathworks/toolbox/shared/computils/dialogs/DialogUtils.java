package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JOptionPane;

public class DialogUtils
{
    /**
     * This is the minimum button width, scaled for screen resolution.
     */
    public static final int MINIMUM_BUTTON_SIZE = ResolutionUtils.scaleSize(75);

    private DialogUtils() {}

    /**
     * Caps the window's preferred size at two thirds of the default screen. On a 1920x1080 display
     * the limit is 1280x720, with integer division.
     */
    public static Dimension calculatePreferredSize(final Window messageDialog) {
        final Dimension minSize = messageDialog.getPreferredSize();
        final GraphicsDevice defaultScreenDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        final DisplayMode dm = defaultScreenDevice.getDisplayMode();
        minSize.height = Math.min(2 * dm.getHeight() / 3, minSize.height);
        minSize.width  = Math.min(2 * dm.getWidth()  / 3, minSize.width);
        return minSize;
    }

    /**
     * Go up the Swing tree to find the closest parent window.
     * If the parent window does not exist, fallback to JOptionPane's fake root frame.
     */
    public static Window getParentWindow(Component parentComponent) {
        // A null component yields the root frame.
        Component component = parentComponent;
        while (component != null) {
            if (component instanceof Window) {
                return (Window) component;
            }
            component = component.getParent();
        }
        return JOptionPane.getRootFrame();
    }

    /**
     * Go up the hierarchy from a window to return either a frame, or if one cannot be found - return JOptionPane.rootFrame.
     */
    public static Frame getClosestFrameAncestor(final Window parentWindow) {
        // A Window's parent is its owner, so this walks the ownership chain.
        Container parent = parentWindow;
        while (parent != null) {
            if (parent instanceof Frame) {
                return (Frame) parent;
            }
            parent = parent.getParent();
        }
        return JOptionPane.getRootFrame();
    }
}
