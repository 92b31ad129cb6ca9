package com.mathworks.mlwidgets.graphics;

import java.net.URL;

/**
 * A plot function's signature: its label, the command that calls it and its primary data
 * arguments, and the small icon that stands for it (resources/&lt;command&gt;.gif beside this class).
 */
public class PlotSignature
{
    private final String fLabel;
    private final String fCommand;
    private final PlotArgDescriptor[] fPrimaryArgs;

    public PlotSignature(String label, String command, PlotArgDescriptor[] primaryArgs)
    {
        fLabel = label;
        fCommand = command;
        fPrimaryArgs = primaryArgs;
    }

    public String getCommand()
    {
        return fCommand;
    }

    public PlotArgDescriptor[] getPrimaryArgs()
    {
        return fPrimaryArgs;
    }

    /** The plot functions of the signatures take DisplayName and data source pairs. */
    public boolean isUsingDisplayName()
    {
        return true;
    }

    /** Arguments the command adds after the data; none. */
    public String[] getExtraFlags()
    {
        return null;
    }

    public URL getSmallIconURL()
    {
        return PlotSignature.class.getResource("resources/" + fCommand + ".gif");
    }

    public String toString()
    {
        return fLabel;
    }
}
