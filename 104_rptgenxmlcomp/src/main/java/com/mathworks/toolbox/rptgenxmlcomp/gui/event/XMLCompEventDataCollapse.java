package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents an data instance that can be used in the {@code Collapse} comparison event class.
 * 
 */
public final class XMLCompEventDataCollapse extends ComparisonEventData<Boolean>
{
    /** Singleton instance */
    private static XMLCompEventDataCollapse sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompEventDataCollapse getInstance()
    {
        // One shared instance, created lazily under the class lock. Every Collapse event reuses
        // the same data object.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompEventDataCollapse();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompEventDataCollapse()
    {
        // The Boolean payload is always true.
        super("Collapse", true);
    }
}
