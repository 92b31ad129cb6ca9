package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

/**
 * Represents the Collapse action.
 * 
 */
public final class XMLCompActionIDCollapse extends ComparisonActionID
{
    /** Singleton instance */
    private static XMLCompActionIDCollapse sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDCollapse getInstance()
    {
        // Created on the first call only. The method lock means concurrent first calls still
        // construct a single shared instance.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDCollapse();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDCollapse()
    {
        // These three strings are passed to the superclass unchanged.
        super("Collapse", "xmlcomp-collapse", "XMLComp");
    }
}
