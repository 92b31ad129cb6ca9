/*
 * Holds a static on/off switch that starts off. featureControl sets it atomically and returns the
 * prior value, and isOn reads it.
 */
package com.mathworks.toolbox.slproject.project.references.toolbox;

import java.util.concurrent.atomic.AtomicBoolean;

public class ToolboxReferencingUtils
{
    private static final AtomicBoolean fFeatureOn = new AtomicBoolean(false);

    public static boolean featureControl(boolean value)
    {
        return fFeatureOn.getAndSet(value);
    }

    public static boolean isOn()
    {
        return fFeatureOn.get();
    }
}
