package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents a data instance that can be used in the {@code Help} comparison event class.
 * 
 */
public final class XMLCompEventDataHelp extends ComparisonEventData<Boolean>
{
    /** Singleton instance */
    private static XMLCompEventDataHelp sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompEventDataHelp getInstance()
    {
        // Lazy creation under the class lock. Every Help event reuses this one instance.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompEventDataHelp();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompEventDataHelp()
    {
        // The payload is constant true.
        super("Help", true);
    }
}
