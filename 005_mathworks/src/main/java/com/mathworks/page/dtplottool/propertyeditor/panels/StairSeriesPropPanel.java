/*
 * Sets up a line-series property panel for stairs plots by giving the signature looked up for
 * STAIRS in the shared plot metadata and the type string "Stairs". It adds nothing else to its
 * superclass.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotCommandDescriptor;
import com.mathworks.mlwidgets.graphics.PlotMetadata;
import com.mathworks.mlwidgets.graphics.PlotSignature;

public class StairSeriesPropPanel extends AbstractLineSeriesPropPanel
{
    // accessor for plot metadata

    protected PlotSignature getPlotSignature()
    {
	return PlotMetadata.getPlotSignature(PlotCommandDescriptor.STAIRS);
    }

    // accessor for plot type

    protected String getPlotType()
    {
	return "Stairs";
    }

}
