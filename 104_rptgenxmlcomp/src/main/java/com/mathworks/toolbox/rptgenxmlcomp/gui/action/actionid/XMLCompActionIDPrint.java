package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

/**
 * Represents the standard Print action.
 * 
 */
public final class XMLCompActionIDPrint extends ComparisonActionID
{
    /** Singleton instance */
    private static XMLCompActionIDPrint sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDPrint getInstance()
    {
        // Single instance, created lazily on the first synchronized call.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDPrint();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDPrint()
    {
        // Unlike the xmlcomp actions, this passes the plain "print" identifier and the
        // "MATLABDesktop" category.
        super("Print", "print", "MATLABDesktop");
    }
}
