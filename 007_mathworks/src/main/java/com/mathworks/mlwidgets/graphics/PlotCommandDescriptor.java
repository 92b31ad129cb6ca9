package com.mathworks.mlwidgets.graphics;

/**
 * A plot command filled in for given data: the label shown in menus and the command line that
 * draws it.
 */
public class PlotCommandDescriptor
{
    /** Plot types by their command. */
    public static final String AREA = "area";
    public static final String BAR = "bar";
    public static final String CONTOUR = "contour";
    public static final String ERRORBAR = "errorbar";
    public static final String QUIVER3 = "quiver3";
    public static final String SCATTER3 = "scatter3";
    public static final String STAIRS = "stairs";
    public static final String SURF = "surf";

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

    /** The plot type: the function the command calls, e.g. SURF for "surf(z);figure(gcf)". */
    public String getType()
    {
        int paren = fLabel.indexOf('(');
        return paren < 0 ? fLabel : fLabel.substring(0, paren);
    }

    public String toString()
    {
        return fLabel;
    }
}
