package com.mathworks.mlwidgets.workspace;

import java.util.Hashtable;

/**
 * Context-menu callbacks that user-defined classes register for their variables in the
 * workspace views. Each entry is an Object[] of { description (String), display names
 * (String[]), callbacks (String[], "$1" stands for the variable) }.
 */
public class MatlabCustomClassRegistry
{
    private static final Hashtable sRegistry = new Hashtable();

    private MatlabCustomClassRegistry()
    {
    }

    /** Registers (or replaces) the callbacks of a class; called by the engine. */
    public static void registerClassCallbacks(String className, String description,
                                              String[] displayNames, String[] callbacks)
    {
        sRegistry.put(className, new Object[] { description, displayNames, callbacks });
    }

    /** @return the entry registered for the class, or null when it has none */
    public static Object getClassCallbacksInformation(String className)
    {
        return className == null ? null : sRegistry.get(className);
    }
}
