package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotWidgetsResources;

/**
 * StemSeriesPropPanel is derived from AbstractLineSeriesPropPanel and provides
 * all of the controls and lays them out for the stem series. The plot
 * signature for stem is built here rather than looked up in PlotMetadata.
 * 
 */
public class StemSeriesPropPanel extends AbstractLineSeriesPropPanel
{
    /**
     * Builds a new signature on every call. X is optional, while Y and Z are required. Only Z is
     * marked dependent, and X and Y are independent.
     */
    protected PlotSignature getPlotSignature()
    {
        return new PlotSignature("Stem", "stem", new PlotArgDescriptor[] { 
                // XDataSource - independent, optional
                new PlotArgDescriptor("X", "X", PlotWidgetsResources.getBundle().getString(
                        "PlotMetadata.xdatasource"), PlotArgDescriptor.RequiredType.OPTIONAL,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 1 }),

                // YDataSource - independent, required
                new PlotArgDescriptor("Y", "Y", PlotWidgetsResources.getBundle().getString(
                        "PlotMetadata.ydatasource"), PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.INDEPENDENT,
                        new int[] { 1 }),

                // ZDataSource - dependent, required
                new PlotArgDescriptor("Z", "Z", PlotWidgetsResources.getBundle().getString(
                        "PlotMetadata.zdatasource"), PlotArgDescriptor.RequiredType.REQUIRED,
                        PlotArgDescriptor.DependentType.DEPENDENT,
                        new int[] { 1 }) });
    }
    
    /**
     * "Stem" is the plot type name handed to the base class.
     */
    protected String getPlotType()
    {
        return "Stem";
    }
}
