package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.decorator.ComparisonActionID;

/**
 * Represents the Printable Report action.
 * 
 */
public final class XMLCompActionIDPrintableReport extends ComparisonActionID
{
    /** Singleton instance */
    private static XMLCompActionIDPrintableReport sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDPrintableReport getInstance()
    {
        // Lazily created under the class lock, so all callers share the same instance.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDPrintableReport();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDPrintableReport()
    {
        // The identifier "xmlcomp-report" is shorter than the action name "PrintableReport".
        super("PrintableReport", "xmlcomp-report", "XMLComp");
    }
}
