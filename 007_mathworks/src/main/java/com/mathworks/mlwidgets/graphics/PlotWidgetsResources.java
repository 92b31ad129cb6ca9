package com.mathworks.mlwidgets.graphics;

import java.util.ResourceBundle;

/** The texts of the plot widgets (plot signatures' argument labels). */
public final class PlotWidgetsResources
{
    private static final ResourceBundle sBundle =
        ResourceBundle.getBundle("com.mathworks.mlwidgets.graphics.resources.RES_PlotWidgets");

    private PlotWidgetsResources()
    {
    }

    public static ResourceBundle getBundle()
    {
        return sBundle;
    }
}
