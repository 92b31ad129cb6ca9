/*
 * Configures the inherited line-series panel for stairs plots by returning the shared STAIRS
 * signature from PlotMetadata and naming the plot type "Stairs".
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;

public class StairSeriesPropPanel extends AbstractLineSeriesPropPanel {
    protected PlotSignature getPlotSignature() {
        return PlotMetadata.getPlotSignature(PlotCommandDescriptor.STAIRS);
    }
    
    protected String getPlotType() {
        return "Stairs";
    }    
}
