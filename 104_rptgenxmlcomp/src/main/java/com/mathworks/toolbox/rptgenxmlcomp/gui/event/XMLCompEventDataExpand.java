package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents a data instance that can be used in the {@code Expand} comparison event class.
 * 
 */
public final class XMLCompEventDataExpand extends ComparisonEventData<Boolean>
{
    /** Singleton instance. */
    private static XMLCompEventDataExpand sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompEventDataExpand getInstance()
    {
        // Created lazily under the method lock, so every Expand event gets the same data object.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompEventDataExpand();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompEventDataExpand()
    {
        // The payload is always true for this data instance.
        super("Expand", true);
    }
}
