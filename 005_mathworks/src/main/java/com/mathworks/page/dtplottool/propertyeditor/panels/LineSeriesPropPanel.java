/*
 * Gives AbstractLineSeriesPropPanel the details for a line series: a plot signature for the plot
 * function and the type name Line.
 */
package com.mathworks.page.dtplottool.propertyeditor.panels;

import com.mathworks.mlwidgets.graphics.PlotArgDescriptor;
import com.mathworks.mlwidgets.graphics.PlotSignature;
import com.mathworks.mlwidgets.graphics.PlotWidgetsResources;

public class LineSeriesPropPanel extends AbstractLineSeriesPropPanel {

    /**
     * Builds a new signature on each call, with display name Plot, function plot and three
     * descriptors in the order X, Y, Z. X is optional while Y and Z are required. X and Y are
     * independent and Z is dependent. Each description text comes from the PlotWidgetsResources
     * bundle.
     */
    protected PlotSignature getPlotSignature() {
        return new PlotSignature("Plot", "plot",
                    new PlotArgDescriptor[] {
                       new PlotArgDescriptor("X", "X",
                                           PlotWidgetsResources.getBundle().getString("PlotMetadata.xdatasource"),
                                           PlotArgDescriptor.RequiredType.OPTIONAL,
                                           PlotArgDescriptor.DependentType.INDEPENDENT,
                                           new int[] {1}),
                       new PlotArgDescriptor("Y", "Y",
                                           PlotWidgetsResources.getBundle().getString("PlotMetadata.ydatasource"),
                                           PlotArgDescriptor.RequiredType.REQUIRED,
                                           PlotArgDescriptor.DependentType.INDEPENDENT,
                                           new int[] {1}),
                       new PlotArgDescriptor("Z", "Z",
                                           PlotWidgetsResources.getBundle().getString("PlotMetadata.zdatasource"),
                                           PlotArgDescriptor.RequiredType.REQUIRED,
                                           PlotArgDescriptor.DependentType.DEPENDENT,
                                           new int[] {1}),
                    });
    }

    /**
     * Returns the same constant on every call, with no lookup in a resource bundle.
     */
    protected String getPlotType() {
        return "Line"; //NON-NLS
    }
    
}
