package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

/**
 * Represents the Export to Workspace action.
 * 
 */
public final class XMLCompActionIDExportToWorkspace extends ComparisonActionID
{
    /** Singleton instance */
    private static XMLCompActionIDExportToWorkspace sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDExportToWorkspace getInstance()
    {
        // The first call creates the instance under the class lock, so every caller on any thread
        // gets the same object.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDExportToWorkspace();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDExportToWorkspace()
    {
        // Follows the "xmlcomp-" identifier prefix used by most actions here.
        super("ExportToWorkspace", "xmlcomp-export-to-workspace", "XMLComp");
    }
}
