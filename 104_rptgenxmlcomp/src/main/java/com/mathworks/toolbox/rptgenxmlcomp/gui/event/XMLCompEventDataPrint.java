package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents an data instance that can be used in the {@code Print} comparison event class.
 * 
 */
public final class XMLCompEventDataPrint extends ComparisonEventData<Boolean>
{
    /** Singleton instance */
    private static XMLCompEventDataPrint sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompEventDataPrint getInstance()
    {
        // Single instance, created on the first synchronized call and returned unchanged
        // afterwards.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompEventDataPrint();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompEventDataPrint()
    {
        // The Print data always carries the value true.
        super("Print", true);
    }
}
