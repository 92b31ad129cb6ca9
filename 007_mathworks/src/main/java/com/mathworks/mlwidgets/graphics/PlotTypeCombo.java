package com.mathworks.mlwidgets.graphics;

import com.mathworks.mwswing.MJComboBox;

/** A list of the plot types whose data the plot tools can add: their signatures, by label. */
public class PlotTypeCombo extends MJComboBox
{
    private static final String[] COMMANDS = { "plot", "bar", "area", "stairs", "stem", "errorbar" };

    public PlotTypeCombo()
    {
        for (int i = 0; i < COMMANDS.length; i++) {
            addItem(PlotMetadata.getPlotSignature(COMMANDS[i]));
        }
    }
}
