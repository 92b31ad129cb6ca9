package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents an data instance that can be used in the {@code PrintableReport} comparison event class.
 * 
 */
public final class XMLCompEventDataPrintableReport extends ComparisonEventData<Boolean>
{
    /** Singleton instance */
    private static XMLCompEventDataPrintableReport sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompEventDataPrintableReport getInstance()
    {
        // Constructed once under the method lock. All PrintableReport events reuse the same
        // object.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompEventDataPrintableReport();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompEventDataPrintableReport()
    {
        // The payload is fixed at true; the name matches the PrintableReport event class.
        super("PrintableReport", true);
    }
}
