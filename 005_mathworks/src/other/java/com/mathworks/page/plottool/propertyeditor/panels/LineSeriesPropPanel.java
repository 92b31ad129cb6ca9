/*
 * Provides, through two protected methods, the plot signature and the type name for a line series.
 * The signature names the plot function with three arguments: X optional and independent, Y
 * required and independent, and Z required and dependent.
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotWidgetsResources;

public class LineSeriesPropPanel extends AbstractLineSeriesPropPanel
{
    /**
     * Gets the PlotSignature for a line series object.
     */
    protected PlotSignature getPlotSignature()
    {
        // Each argument's description text comes from the plot widgets resource bundle.
        PlotArgDescriptor xData = new PlotArgDescriptor("X", "X",
                PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                PlotArgDescriptor.RequiredType.OPTIONAL,
                PlotArgDescriptor.DependentType.INDEPENDENT, new int[] { 1 });
        PlotArgDescriptor yData = new PlotArgDescriptor("Y", "Y",
                PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                PlotArgDescriptor.RequiredType.REQUIRED,
                PlotArgDescriptor.DependentType.INDEPENDENT, new int[] { 1 });
        PlotArgDescriptor zData = new PlotArgDescriptor("Z", "Z",
                PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                PlotArgDescriptor.RequiredType.REQUIRED,
                PlotArgDescriptor.DependentType.DEPENDENT, new int[] { 1 });
        // Arguments are passed in X, Y, Z order.
        return new PlotSignature("Plot", "plot", new PlotArgDescriptor[] { xData, yData, zData });
    }

    protected String getPlotType()
    {
        // Always returns the fixed type name "Line".
        return "Line"; //$NON-NLS-1$
    }
}
