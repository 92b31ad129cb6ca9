package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents a data instance that can be used in the {@code ShowFilters} comparison event class.
 * 
 */
public final class XMLCompEventDataShowFilters extends ComparisonEventData<Boolean>
{
    /** Singleton instance. */
    private static XMLCompEventDataShowFilters sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompEventDataShowFilters getInstance()
    {
        // Created lazily on the first call. The lock keeps concurrent callers on a single shared
        // instance.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompEventDataShowFilters();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompEventDataShowFilters()
    {
        // The ShowFilters data always carries true as its payload.
        super("ShowFilters", true);
    }
}
