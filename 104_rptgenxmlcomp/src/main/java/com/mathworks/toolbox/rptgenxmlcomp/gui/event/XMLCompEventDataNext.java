package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents an data instance that can be used in the {@code Next} comparison event class.
 * 
 */
public final class XMLCompEventDataNext extends ComparisonEventData<Boolean>
{
    /** Singleton instance */
    private static XMLCompEventDataNext sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompEventDataNext getInstance()
    {
        // Created once on first use. Synchronization gives all threads the same instance.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompEventDataNext();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompEventDataNext()
    {
        // The Next data always carries true.
        super("Next", true);
    }

}
