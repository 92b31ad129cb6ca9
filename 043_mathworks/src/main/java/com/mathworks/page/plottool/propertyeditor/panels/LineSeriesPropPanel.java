/*
 * Supplies the plot description that AbstractLineSeriesPropPanel asks for: a signature for "plot"
 * with X, Y and Z arguments, and the type name "Line".
 */
package com.mathworks.page.plottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotWidgetsResources;

public class LineSeriesPropPanel extends AbstractLineSeriesPropPanel
{

    /**
     * Builds a new signature on every call. X is the only optional argument, Y is required and
     * independent, and Z is required and dependent. Each descriptor carries a localized
     * data-source label and the array {1}.
     */
    @Override
    protected PlotSignature getPlotSignature()
    {
        return new PlotSignature ("Plot", "plot", new PlotArgDescriptor [] {
                new PlotArgDescriptor("X", "X", 
                                      PlotWidgetsResources.getBundle().getString ("PlotMetadata.xdatasource"), 
                                      PlotArgDescriptor.RequiredType.OPTIONAL, 
                                      PlotArgDescriptor.DependentType.INDEPENDENT,
                                      new int[] { 1 }),
                new PlotArgDescriptor("Y", "Y", 
                                      PlotWidgetsResources.getBundle().getString ("PlotMetadata.ydatasource"), 
                                      PlotArgDescriptor.RequiredType.REQUIRED, 
                                      PlotArgDescriptor.DependentType.INDEPENDENT, 
                                      new int[] { 1 }),
                new PlotArgDescriptor("Z", "Z", 
                                      PlotWidgetsResources.getBundle().getString ("PlotMetadata.zdatasource"), 
                                      PlotArgDescriptor.RequiredType.REQUIRED, 
                                      PlotArgDescriptor.DependentType.DEPENDENT, 
                                      new int[] { 1 })
        }) ;
    }

    /**
     * A constant type name, the same string LinePropPanel uses as its object name.
     */
    @Override
    protected String getPlotType ()
    {
        return "Line";
    }

}
