package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

/**
 * Represents the Merge Parameter action.
 * 
 */
public final class XMLCompActionIDMergeParameter extends ComparisonActionID
{
    /** Singleton instance */
    private static XMLCompActionIDMergeParameter sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDMergeParameter getInstance()
    {
        // Created on demand under the class lock, so repeated or concurrent calls return one
        // shared object.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDMergeParameter();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDMergeParameter()
    {
        // The identifier uses the "xmlcomp-" prefix with the hyphenated action name.
        super("MergeParameter", "xmlcomp-merge-parameter", "XMLComp");
    }
}
