package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.util.AbstractNamedData;

/**
 * Represents the Set Highlight Setting action.
 * 
 */
public final class XMLCompActionIDHighlightSetting extends AbstractNamedData<String>
{
    /** Fixed action name. */
    private static final String NAME = "HighlightSetting";

    /** Singleton instance */
    private static XMLCompActionIDHighlightSetting sSingletonInstance = null;

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static synchronized XMLCompActionIDHighlightSetting getInstance()
    {
        // Lazy, synchronized creation, so all callers share one instance. This type extends
        // AbstractNamedData rather than ComparisonActionID.
        if (sSingletonInstance == null)
        {
            sSingletonInstance = new XMLCompActionIDHighlightSetting();
        }
        return sSingletonInstance;
    }

    // No public constructor.
    private XMLCompActionIDHighlightSetting()
    {
        // NAME is passed as both arguments, so the two values are always identical for this type.
        super(NAME, NAME);
    }
}
