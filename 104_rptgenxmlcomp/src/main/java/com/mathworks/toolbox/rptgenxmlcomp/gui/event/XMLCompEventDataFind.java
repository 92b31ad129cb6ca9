package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents an data instance that can be used in the {@code Find} comparison event class.
 * 
 */
public final class XMLCompEventDataFind extends ComparisonEventData<Boolean>
{
    /** Singleton instance */
    private static XMLCompEventDataFind sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompEventDataFind getInstance()
    {
        // Single shared instance, created on the first synchronized call and reused afterwards.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompEventDataFind();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompEventDataFind()
    {
        // The Find data always carries the value true.
        super("Find", true);
    }
}
