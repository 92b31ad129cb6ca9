package com.mathworks.mlwidgets.graphics;

/**
 * A plot command filled in for given data: the label shown in menus and the command line that
 * draws it.
 */
public class PlotCommandDescriptor
{
    private final String fLabel;
    private final String fMatlabCmd;

    public PlotCommandDescriptor(String label, String matlabCmd)
    {
        fLabel = label;
        fMatlabCmd = matlabCmd;
    }

    public String getLabel()
    {
        return fLabel;
    }

    public String getMatlabCmd()
    {
        return fMatlabCmd;
    }

    public String toString()
    {
        return fLabel;
    }
}
