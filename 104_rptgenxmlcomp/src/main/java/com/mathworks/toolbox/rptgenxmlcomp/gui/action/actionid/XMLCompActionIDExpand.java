package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

/**
 * Represents the Expand action.
 * 
 */
public final class XMLCompActionIDExpand extends ComparisonActionID
{
    /** Singleton instance */
    private static XMLCompActionIDExpand sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDExpand getInstance()
    {
        // Only the first call constructs. Later calls return the stored instance, and the lock
        // prevents two constructions.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDExpand();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDExpand()
    {
        // Uses the same "XMLComp" category as the other xmlcomp actions.
        super("Expand", "xmlcomp-expand", "XMLComp");
    }
}
