package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

/**
 * Represents the Undo Merge.
 * 
 */
public final class XMLCompActionIDUndoMerge extends ComparisonActionID
{
    /** Singleton instance */
    private static XMLCompActionIDUndoMerge sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDUndoMerge getInstance()
    {
        // Created once on the first call. Synchronization keeps concurrent callers on a single
        // instance.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDUndoMerge();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDUndoMerge()
    {
        // Uses "undo" and "MATLABDesktop" rather than an "xmlcomp-" identifier and the "XMLComp"
        // category.
        super("UndoMerge", "undo", "MATLABDesktop");
    }
}
