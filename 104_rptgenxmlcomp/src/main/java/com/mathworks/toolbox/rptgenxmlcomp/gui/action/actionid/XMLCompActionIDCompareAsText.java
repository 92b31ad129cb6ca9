package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

/**
 * Represents the Compare as Text action.
 * 
 */
public final class XMLCompActionIDCompareAsText extends ComparisonActionID
{
    /** Fixed Action ID. */
    private static final String ACTION_ID = "xmlcomp-compare-as-text";

    /** Singleton instance */
    private static XMLCompActionIDCompareAsText sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDCompareAsText getInstance()
    {
        // Lazy creation on the first call. Because the method is synchronized, racing threads
        // still end up sharing one instance.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDCompareAsText();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDCompareAsText()
    {
        // The identifier comes from the ACTION_ID constant, where the other action IDs pass a
        // literal.
        super("CompareAsText", ACTION_ID, "XMLComp");
    }
}
