package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

/**
 * Represents the Highlight action.
 * 
 */
public final class XMLCompActionIDHighlight extends ComparisonActionID
{
    /** Singleton instance */
    private static XMLCompActionIDHighlight sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDHighlight getInstance()
    {
        // Built lazily once. Synchronization keeps concurrent first calls from creating separate
        // instances.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDHighlight();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDHighlight()
    {
        // Uses the "XMLComp" category and an "xmlcomp-" identifier like its sibling actions.
        super("Highlight", "xmlcomp-highlight", "XMLComp");
    }
}
