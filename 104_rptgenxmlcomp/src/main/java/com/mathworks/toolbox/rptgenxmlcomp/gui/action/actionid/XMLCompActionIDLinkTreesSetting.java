package com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid;

import com.mathworks.comparisons.util.AbstractNamedData;

/**
 * Represents the Link Trees Setting action.
 */
public final class XMLCompActionIDLinkTreesSetting extends AbstractNamedData<String>
{
    /** Fixed action name. */
    private static final String NAME = "LinkTreesSetting";

    /** Singleton instance */
    private static final XMLCompActionIDLinkTreesSetting INSTANCE =
        new XMLCompActionIDLinkTreesSetting();

    /**
     * Returns a reference to the single instance of this class.
     * 
     * @return the singleton
     */
    public static XMLCompActionIDLinkTreesSetting getInstance()
    {
        // The instance is built during class initialization, so this needs no lock and never
        // returns null.
        return INSTANCE;
    }

    // No public constructor.
    private XMLCompActionIDLinkTreesSetting()
    {
        // Passes NAME as both arguments, matching the highlight setting.
        super(NAME, NAME);
    }
}
