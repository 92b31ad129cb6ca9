package com.sun.awt;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.Window;

/*
 * Stand-in for the old JDK window-translucency helper (com.sun.awt.AWTUtilities, gone from the
 * JDK since 11), on the java.awt API that replaced it.
 */
public final class AWTUtilities {
    public enum Translucency {
        PERPIXEL_TRANSPARENT, TRANSLUCENT, PERPIXEL_TRANSLUCENT
    }

    private AWTUtilities() {
    }

    public static boolean isTranslucencySupported(Translucency kind) {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        return device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.valueOf(kind.name()));
    }

    public static boolean isTranslucencyCapable(GraphicsConfiguration gc) {
        return gc != null && gc.isTranslucencyCapable();
    }

    public static void setWindowOpaque(Window window, boolean opaque) {
        window.setBackground(opaque ? null : new java.awt.Color(0, 0, 0, 0));
    }

    public static void setWindowShape(Window window, Shape shape) {
        window.setShape(shape);
    }
}
