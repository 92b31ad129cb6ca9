package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

/**
 * Represents the Merge action.
 * 
 */
public final class XMLCompActionIDMerge extends ComparisonActionID
{
    /** Singleton instance */
    private static XMLCompActionIDMerge sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDMerge getInstance()
    {
        // Constructed once on first use. The method lock makes every thread see the same instance.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDMerge();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDMerge()
    {
        // Uses the "XMLComp" category like the other merge-related actions.
        super("Merge", "xmlcomp-merge", "XMLComp");
    }
}
