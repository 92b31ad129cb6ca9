package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.lang.reflect.Method;

/**
 * Helper class to perform initialization and creation of {@link MouseWheelRedirector}
 */
public class MouseWheelRedirectorUtils {

    private static boolean sInitialized = false;

    /**
     * Initialize the MouseWheelRedirector if on Windows and create a setting listener which
     * can be called to enable/disable {@link MouseWheelRedirector}
     */
    static void initializeRedirectorAndCreateSettingListener() {
        // Later calls return here even when the first call ran on a platform other than Windows.
        // On those platforms the redirector is never enabled.
        if (sInitialized) {
            return;
        }
        sInitialized = true;

        if (PlatformInfo.isWindows()) {
            MouseWheelRedirector.setEnabled(isMouseWheelRedirectorSettingEnabled());
            createSettingListener();
        }
    }

    /**
     * @return boolean on whether the "Mouse Wheel Redirector" setting is enabled
     */
    private static boolean isMouseWheelRedirectorSettingEnabled() {
        // The setting class is looked up by name. Any failure reads as disabled, including a
        // missing class, a missing method or a null result (its unboxing throws inside the try).
        try {
            Class<?> redirectorSettingClass = Class.forName("com.mathworks.services.MouseWheelRedirectorSetting");
            Method getValue = redirectorSettingClass.getMethod("getValue");
            return ((Boolean)getValue.invoke(null)).booleanValue();
        }
        catch(Exception e) {
            return false;
        }
    }

    /**
     * Create a setting change listener which adds a setting callback
     */
    private static void createSettingListener() {
        try {
            Class<?> redirectorSettingClass = Class.forName("com.mathworks.services.MouseWheelRedirectorSetting");
            // The callback re-reads the setting on each change. setEnabled ignores values that
            // have not changed.
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    MouseWheelRedirector.setEnabled(isMouseWheelRedirectorSettingEnabled());
                }
            };
            Method addSettingChangeCallback = redirectorSettingClass.getMethod("addSettingChangeCallback", Runnable.class);
            // If registration fails, the value read during initialization stays in effect.
            addSettingChangeCallback.invoke(null, callback);
        }
        catch(Exception e) {
            // swallow the exception & don't carry out any action
        }
    }
}
