package com.mathworks.toolbox.rptgenxmlcomp.gui.event;

import com.mathworks.comparisons.event.ComparisonEventData;

/**
 * Represents the data instance that can be used in the {@code ComparisonFinished} comparison event
 * class.
 * 
 */
public final class XMLCompEventDataComparisonFinished extends ComparisonEventData<Boolean>
{
    /** Singleton instance */
    private static XMLCompEventDataComparisonFinished sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompEventDataComparisonFinished getInstance()
    {
        // Built once on the first call. All ComparisonFinished events share this synchronized,
        // lazily created instance.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompEventDataComparisonFinished();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompEventDataComparisonFinished()
    {
        // The payload is fixed at true; this type offers no way to set another value.
        super("ComparisonFinished", true);
    }
}
