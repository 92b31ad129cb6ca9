package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents an data instance that can be used in the {@code Previous} comparison event class.
 * 
 */
public final class XMLCompEventDataPrevious extends ComparisonEventData<Boolean>
{
    /** Singleton instance */
    private static XMLCompEventDataPrevious sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompEventDataPrevious getInstance()
    {
        // Lazily built under the class lock, so every Previous event shares one data object.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompEventDataPrevious();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompEventDataPrevious()
    {
        // The payload is always true for this instance.
        super("Previous", true);
    }
}
