/*
 * Sets up a line-series property panel for stem plots, with the type string "Stem". Its plot
 * signature is put together here from three argument descriptors, not looked up in the plot
 * metadata.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotWidgetsResources;

public class StemSeriesPropPanel extends AbstractLineSeriesPropPanel
{
    // accessor for plot metadata

    protected PlotSignature getPlotSignature()
    {
	PlotArgDescriptor xArg;
        // X is optional and independent, Y is required and independent, and Z is required and
        // dependent. Each description text comes from the widget resource bundle, and each
        // descriptor gets the same one-element array {1}.
        xArg = new PlotArgDescriptor("X", "X", 
	    PlotWidgetsResources.getBundle().getString(
		"PlotMetadata.xdatasource"), 
	    PlotArgDescriptor.RequiredType.OPTIONAL,
            PlotArgDescriptor.DependentType.INDEPENDENT,
            new int[]{1});

        PlotArgDescriptor yArg; 
	yArg = new PlotArgDescriptor("Y", "Y",
            PlotWidgetsResources.getBundle().getString(
		"PlotMetadata.ydatasource"),
	    PlotArgDescriptor.RequiredType.REQUIRED,
            PlotArgDescriptor.DependentType.INDEPENDENT,
            new int[]{1});

        PlotArgDescriptor zArg;
        zArg = new PlotArgDescriptor("Z", "Z",
            PlotWidgetsResources.getBundle().getString(
		"PlotMetadata.zdatasource"),
            PlotArgDescriptor.RequiredType.REQUIRED,
            PlotArgDescriptor.DependentType.DEPENDENT,
            new int[]{1});

        // A new signature and new descriptors are built on every call, with the arguments in X, Y,
        // Z order.
        return new PlotSignature("Stem", "stem",
            new PlotArgDescriptor[]{xArg, yArg, zArg});
    }

    // accessor for plot type

    protected String getPlotType()
    {
	return "Stem";
    }

}
