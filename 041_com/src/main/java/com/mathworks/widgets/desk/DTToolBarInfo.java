/*
 * Holds, unchanged after construction, what the factory needs to build one tool bar: its key,
 * label, tool set, default configuration and whether it continues the previous row.
 */
package com.mathworks.widgets.desk;

public class DTToolBarInfo
{
    /**
     * Shorthand for a bar that starts its own row rather than appending to the previous one.
     */
    public DTToolBarInfo(String toolBarKey,
                         String toolBarLabel,
                         DTToolSet toolSet,
                         DTToolBarConfiguration defaultConfig)
    {
        this(toolBarKey, toolBarLabel, toolSet, defaultConfig, false);
    }

    public DTToolBarInfo(String toolBarKey,
                         String toolBarLabel,
                         DTToolSet toolSet,
                         DTToolBarConfiguration defaultConfig,
                         boolean appendToPreviousRow)
    {
        fKey = toolBarKey;
        fLabel = toolBarLabel;
        fToolSet = toolSet;
        fDefaultConfig = defaultConfig;
        fAppendToPreviousRow = appendToPreviousRow;
    }

    public String getKey()
    {
        return fKey;
    }

    public String getLabel()
    {
        return fLabel;
    }

    public DTToolSet getToolSet()
    {
        return fToolSet;
    }

    public DTToolBarConfiguration getDefaultConfig()
    {
        return fDefaultConfig;
    }

    public boolean appendToPreviousRow()
    {
        return fAppendToPreviousRow;
    }

    private final String fKey;
    private final String fLabel;
    /**
     * The tool set supplies the keys and components shown; the default configuration is what
     * createToolBar and recallConfiguration fall back on.
     */
    private final DTToolSet fToolSet;
    private final DTToolBarConfiguration fDefaultConfig;
    private final boolean fAppendToPreviousRow;
}
