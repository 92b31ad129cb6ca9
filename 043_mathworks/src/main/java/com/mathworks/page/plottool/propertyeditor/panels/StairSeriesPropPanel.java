package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;

/**
 * StairSeriesPropPanel is derived from AbstractLineSeriesPropPanel and provides
 * all of the controls and lays them out for the stair series.
 * 
 */
public class StairSeriesPropPanel extends AbstractLineSeriesPropPanel
{
    /**
     * Only the STAIRS signature and the type name differ here. The controls come from
     * AbstractLineSeriesPropPanel.
     */
    protected PlotSignature getPlotSignature()
    {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.STAIRS);
    }
    
    protected String getPlotType()
    {
        return "Stairs";
    }
}
